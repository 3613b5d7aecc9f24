/*
 * Makes sure a lab item text file exists under the app's files directory, downloading it only when
 * the file is absent, and reports the outcome to a callback. getData builds the target path and
 * starts a RequestData task. The task treats an existing file as success without a request, and
 * otherwise writes a 200 response body to the path. onPostExecute then passes the success flag and
 * the path to the callback.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GetLabitemList {
    public interface Callback{
        void getLabitemListDidFinish(boolean success, String filePath);
    }

    public GetLabitemList() {
    }

    public void getData(String fileName, Callback callback) {
        RequestData requestData = new RequestData();
        // The path is <files dir>/doctor/<fileName>. FileWriter needs the doctor directory to
        // exist already; otherwise the write throws and the callback receives false.
        requestData.filePath = ApplicationShare.getAppContext().getFilesDir() + "/doctor/" + fileName;
        requestData.callback = callback;

        requestData.execute();
    }

    static public class RequestData extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful;
        private Callback callback;
        private String filePath;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                this.isSuccessful = false;
                // An existing file counts as success whatever its content, so once written it is
                // not downloaded again.
                if (!new File(filePath).exists()) {
                    TaskParams taskParams = new TaskParams();
                    taskParams.setUrlString("https://storage.example/team/ansn/labitem.txt");
                    TaskReturn taskReturn = NetworkHelper.get(taskParams);

                    // A non-200 response leaves isSuccessful false and writes nothing.
                    if (taskReturn.getResponseCode() == 200) {
                        saveIt(taskReturn.getResponseMessage(), this.filePath);
                        this.isSuccessful = true;
                    }
                }
                else {
                    this.isSuccessful = true;
                }
            }
            catch (Exception eee) {
                eee.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With a null callback the result is dropped.
            if (this.callback != null) {
                this.callback.getLabitemListDidFinish(this.isSuccessful, this.filePath);
            }
        }

        private void saveIt(String fileContent, String filePath) {
            try (FileWriter fw = new FileWriter(new File(filePath))) {
                fw.append(fileContent);
                fw.flush();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                // The partial file is deleted so the next getData sees no file and downloads
                // again. The rethrown exception is caught in doInBackground, leaving isSuccessful
                // false.
                new File(filePath).delete();
                throw new RuntimeException(ioe);
            }
        }
    }

}
