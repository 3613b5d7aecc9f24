package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates (the data-binding compiler would generate
 * it): it joins the member module's mapper, which brings the library adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dradetor.mobile.member.DataBinderMapperImpl());
    }
}
