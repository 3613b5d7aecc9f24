// Stand-in for the app's servers (tests and manual runs only): one HTTP answer.
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An HTTP answer of the stand-in server. */
public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Extra headers as name/value pairs, in order. */
    public final List<String[]> headers = new ArrayList<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    public static Reply redirect(String location) {
        return new Reply(302, "text/plain; charset=UTF-8", new byte[0]).header("Location", location);
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }
}
