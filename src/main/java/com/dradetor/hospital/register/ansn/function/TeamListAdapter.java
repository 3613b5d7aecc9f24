/*
 * Renders doctor rows with a photo, department, title, name and an optional memo section. Photos
 * are cached as "<pictureID lowercased>.jpg" in a "doctor" folder under the app's files directory.
 * When the file is missing, the row shows a placeholder and a background thread downloads the
 * image, saves it as JPEG and sets it on the UI thread through the parent activity. The UI update
 * happens only if the view still shows that file. The toggle buttons change an item's show flags
 * and report status 1031 to the parent so the list is redrawn.
 */
package com.dradetor.hospital.register.ansn.function;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItem> {
	private CommonFunctionCallBackActivity parentFuction;
    private ArrayList<TeamItem> objects;
    private int width;
    private int height;
	private Context context;
	
	/**
	 * Every picture view is sized to the placeholder image's intrinsic width and height.
	 */
	public TeamListAdapter(Context context, int textViewResourceId,ArrayList<TeamItem> objects) {
		super(context, textViewResourceId, objects);	
		this.context = context;
		Resources res = context.getResources();
		BitmapDrawable dr = (BitmapDrawable) res.getDrawable(R.mipmap.livenoimage01);
		this.height = dr.getIntrinsicHeight();
		this.width = dr.getIntrinsicWidth();
		this.objects = objects;
	}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
    // Rows are recycled, so every field below must be reset on each call or it keeps the previous
    // item's content.
    if (convertView == null) {
        //inflate the layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.teamitem, null);
    }
    final TeamItem item = objects.get(position);
    if (item != null) {
		final ImageView picture = convertView.findViewById(R.id.picture);
		picture.getLayoutParams().height = height;
		picture.getLayoutParams().width = width;
		// The expected file name is stored on the view; the download callback compares against it,
		// so a recycled row never gets another doctor's photo.
		picture.setTag(R.id.picture, item.getPictureID().toLowerCase()+".jpg");
		String filePath = context.getFilesDir()+"/doctor/"+item.getPictureID().toLowerCase()+".jpg";		
	   	File imgFile = new  File(filePath);
	   	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The placeholder is set first so a recycled row does not keep showing the previous photo
		// while the download runs.
		if (!imgFile.exists()) {
				picture.setImageResource(R.mipmap.livenoimage01);
				final String path = "https://storage.example/team/clinic/"+item.getPictureID().toLowerCase()+".jpg";
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	Log.d("debug","DOWNLOAD FILE");
		            	downloadFile(path,picture,null,item.getPictureID().toLowerCase()+".jpg");
		            }
		        }).start();
		}else{
			picture.setImageBitmap(decodeFile(filePath));
		}
		TextView dept = convertView.findViewById(R.id.dept);
		dept.setText(item.getDeptName());
		TextView title = convertView.findViewById(R.id.title);
		title.setText(item.getTitle());
		TextView name = convertView.findViewById(R.id.name);
		name.setText(item.getDocName());
		TextView memo = convertView.findViewById(R.id.memo);
		// If more than one flag were set, the last check would win; the click handler sets at most
		// one of them at a time.
		if (item.isExperienceShown()){
			memo.setText(item.getExperience().replaceAll("#", "\n"));
			memo.setVisibility(View.VISIBLE);
		}
		if (item.isSpecialityShown()){
			memo.setText(item.getSpeciality().replaceAll("#", "\n"));
			memo.setVisibility(View.VISIBLE);
		}
		if (item.isEducationShown()){
			memo.setText(item.getEducation().replaceAll("#", "\n"));
			memo.setVisibility(View.VISIBLE);
		}
		// The memo is hidden again when nothing is selected, because a recycled row may still have
		// it visible.
		if ((!item.isExperienceShown())&&(!item.isSpecialityShown())&&(!item.isEducationShown())){
			memo.setVisibility(View.GONE);   				
		}
		// buttons tagged 331 (experience) and 332 (speciality)
		for (int index = 0 ; index < 2;index++){
			final int tag = 331+index;
	    	ImageButton imageButton = (ImageButton) convertView.findViewWithTag(String.valueOf(tag));
	    	if ( tag == 331) imageButton.setSelected(item.isExperienceShown());
	    	if ( tag == 332) imageButton.setSelected(item.isSpecialityShown());
    		imageButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
		    		int tag = Integer.parseInt(v.getTag().toString());
		    		// The item is fetched again at click time through the position captured when
		    		// the row was built.
		    		TeamItem currentItem = objects.get(position);
		    		// Clicking the selected section collapses everything; clicking the other one
		    		// shows only that one. For example, with experience shown, tag 332 turns
		    		// speciality on and experience off.
		    		if (tag==331){
		    			if (currentItem.isExperienceShown()){
		    					currentItem.setExperienceShown(false);	
		    					currentItem.setSpecialityShown(false);
		    					currentItem.setEducationShown(false);
		    			}else{
		    					currentItem.setExperienceShown(true);	
		    					currentItem.setSpecialityShown(false);
		    					currentItem.setEducationShown(false);
		    			}
		    		}else{
		    			if (currentItem.isSpecialityShown()) {
		    					currentItem.setExperienceShown(false);	
		    					currentItem.setSpecialityShown(false);
		    					currentItem.setEducationShown(false);
		    			}else{
	    					currentItem.setExperienceShown(false);	
	    					currentItem.setSpecialityShown(true);
	    					currentItem.setEducationShown(false);
		    			}
		    		}
					parentFuction.getMessageFromSubClass(1031);
				}
    		});
	    }
    }
    return convertView;
	}

/**
 * Takes a Team but stores it under its base type; both the click handler and the download callback
 * use it.
 */
public void setParentFuction(Team parentFuction) {
	this.parentFuction = parentFuction;
}

/**
 * Runs on a worker thread. It reads the whole response into memory, decodes it and writes it back
 * to the cache folder as JPEG at quality 90. It then posts the bitmap to the UI thread. I/O
 * failures are printed and the placeholder stays.
 */
public void downloadFile(String imageURL, ImageView imageView,FrameLayout progressWheel,String fileName) {
    URL url = null;
    try {
        url = new URL(imageURL);
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }

    try {
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        byte[] imageInByte;
        try {
            imageInByte = getBytes(input);
        } finally {
            input.close();
            connection.disconnect();
        }

        // decodeByteArray returns null for data that is not an image; the compress call on that
        // null is caught by the inner catch, so no image is set.
        Bitmap bmImg = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length);


        String filename = fileName;

        try {
                String filePath = context.getFilesDir()+"/doctor/"+filename;
                File saveFile = new File(filePath);
                FileOutputStream stream = new FileOutputStream(saveFile);
                try {
                    bmImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }

                // Views can only be changed on the UI thread, so the bitmap is handed over through
                // the parent activity.
                parentFuction.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// The tag may have changed if the row was recycled for another doctor
                        	// during the download; then the bitmap is not applied.
                        	if (fileName.equals(imageView.getTag(R.id.picture))) imageView.setImageBitmap(bmImg);
                        }
                });
        } catch (Exception e) {
                e.printStackTrace();
        } 


    } catch (IOException e) {
        e.printStackTrace();
    }
}

private byte[] getBytes(InputStream inputStream) throws IOException {


    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len = 0;
    // Reads in 1024-byte chunks until read returns -1; a 2500-byte body arrives as 1024, 1024 and
    // 452 bytes.
    while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
        byteBuffer.write(buffer, 0, len);
        byteBuffer.flush();


    }
    return byteBuffer.toByteArray();
}

public Bitmap decodeFile(String f){
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inPurgeable lets the system reclaim pixel memory. inNativeAlloc is set through
        // reflection, so where the field does not exist the exception is printed and decoding goes
        // ahead without it.
        o.inPurgeable = true;
        try {
        	o.getClass().getField("inNativeAlloc").setBoolean(o, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        // A null path returns null instead of calling the decoder.
        if (f != null){
        	return BitmapFactory.decodeFile(f, o);
        }else{
        	return null;
        }
}
public void resetButton(){
	
}
}
