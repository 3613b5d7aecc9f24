/*
 * Holds a user's ID, birthday, password, name and three flags, and converts them three ways. A
 * Parcel carries them for Android transfer. toWriteString and the string constructor produce and
 * read an AES-encrypted Base64 string for storage. Masked display strings cover the ID and
 * birthday. The encrypted text is the nine fields joined by commas, the same text toString
 * returns, encrypted in CBC mode with this instance's iv and key. Writing and reading must agree
 * on both field order and the iv and key bytes.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UserInfo implements Parcelable {
    private String userID;
    private boolean preInput;
    private boolean havePassword;
    private boolean isLegal;

    private int birthday_Year;
    private int birthday_Month;
    private int birthday_Day;
    private String password;
    private String userName;



    /**
     * The iv and key strings are converted to UTF-8 bytes on every encrypt and decrypt. CBC needs
     * a 16-byte IV and AES accepts 16-, 24- or 32-byte keys; any other length makes cipher setup
     * fail, and the helpers then return null.
     */
    private String iv = "YOUR_AES_IV_HERE";
    private String key = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";



    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isPreInput() {
        return preInput;
    }

    public void setPreInput(boolean preInput) {
        this.preInput = preInput;
    }

    public boolean isHavePassword() {
        return havePassword;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public boolean isLegal() {
        return isLegal;
    }

    public void setLegal(boolean legal) {
        isLegal = legal;
    }

    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserInfo(){
        // Sets the three flags to false explicitly; every other field keeps its Java default.
        preInput = false;
        isLegal = false;
        havePassword = false;
    }

    // Restores the fields from a string produced by toWriteString()
    public UserInfo(String userInfoString) {
        // Input shorter than five characters, or text that fails to decrypt, leaves an object with
        // default fields rather than raising an error. Only UnsupportedEncodingException is
        // caught. A decrypted string with fewer than nine fields, or a non-numeric flag or date,
        // therefore throws to the caller.
        if(userInfoString.length() < 5) return;

        try {
            byte[] encryptedData = Base64.decode(userInfoString.getBytes("UTF-8"), Base64.DEFAULT);

            byte[] decryptedData = DecryptAES(iv.getBytes("UTF-8"), key.getBytes("UTF-8"), encryptedData);
            if (decryptedData == null) return;

            String result = new String(decryptedData, "UTF-8");
            // Expects the nine fields in toWriteString order, with the flags as 0 or 1. The split
            // stops at the ninth field, which keeps an empty userName or one with commas whole; a
            // comma inside userID or password still shifts the fields.
            String[] s = result.split(",", 9);
            userID = s[0];
            preInput = (Integer.parseInt(s[1]) != 0);
            havePassword = (Integer.parseInt(s[2]) != 0);
            isLegal = (Integer.parseInt(s[3]) != 0);
            birthday_Year = Integer.parseInt(s[4]);
            birthday_Month = Integer.parseInt(s[5]);
            birthday_Day = Integer.parseInt(s[6]);
            password = s[7];
            userName = s[8];

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        // Returns the plain, unencrypted form of the text that toWriteString encrypts, password
        // included.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(userID).append(",");
        stringBuilder.append(preInput ? 1 : 0 ).append(",");
        stringBuilder.append(havePassword ? 1 : 0 ).append(",");
        stringBuilder.append(isLegal ? 1 : 0 ).append(",");
        stringBuilder.append(birthday_Year).append(",");
        stringBuilder.append(birthday_Month).append(",");
        stringBuilder.append(birthday_Day).append(",");
        stringBuilder.append(password).append(",");
        stringBuilder.append(userName);
        return stringBuilder.toString();

    }

    public String toBirthdayString(){
        // Pads month and day to two digits but not the year. For example, year 1990, month 3 and
        // day 7 give 19900307.
        return String.valueOf(birthday_Year) + String.format("%02d",birthday_Month) + String.format("%02d",birthday_Day);
    }

    public String toHideBirthdayString(){
        // Replaces the month with xx, so 1990, 3 and 7 give 1990/xx/07.
        return String.valueOf(birthday_Year) + "/xx/" + String.format("%02d",birthday_Day);
    }

    public String toHideUserIDString(){
        StringBuilder stringBuilder = new StringBuilder();
        // A ten-character ID keeps its first three and last four characters, so A123456789 becomes
        // A12xxx6789. An ID of six to nine characters keeps the first two and everything from
        // index 5, so 1234567 becomes 12xxx67. Five characters or fewer are returned whole. userID
        // must be set, because length() is called on it.
        if(userID.length() == 10){
            stringBuilder.append(userID.substring(0,3)).append("xxx").append(userID.substring(6,userID.length()));
        }
        else if(userID.length() > 5){
            stringBuilder.append(userID.substring(0,2)).append("xxx").append(userID.substring(5,userID.length()));
        }
        else{
            stringBuilder.append(userID);
        }
        return stringBuilder.toString();
    }

    public String toWriteString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(userID).append(",");
        stringBuilder.append(preInput ? 1 : 0 ).append(",");
        stringBuilder.append(havePassword ? 1 : 0 ).append(",");
        stringBuilder.append(isLegal ? 1 : 0 ).append(",");
        stringBuilder.append(birthday_Year).append(",");
        stringBuilder.append(birthday_Month).append(",");
        stringBuilder.append(birthday_Day).append(",");
        stringBuilder.append(password).append(",");
        stringBuilder.append(userName);


        try {

            byte[] encryptedData = EncryptAES(
                    iv.getBytes("UTF-8"),
                    key.getBytes("UTF-8"),
                    stringBuilder.toString().getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks in long output. The string constructor decodes
            // with the same flag, which accepts them.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


    public UserInfo(Parcel in) {
        userID = in.readString();
        // Each boolean travels as a single byte, 1 for true, and is read back as any nonzero
        // value. The order must match writeToParcel exactly.
        preInput = (in.readByte() != 0);
        havePassword = (in.readByte() != 0);
        isLegal = (in.readByte() != 0);
        birthday_Year = in.readInt();
        birthday_Month = in.readInt();
        birthday_Day = in.readInt();
        password = in.readString();
        userName = in.readString();

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeByte((byte) (preInput ? 1 : 0));
        dest.writeByte((byte) (havePassword ? 1 : 0));
        dest.writeByte((byte) (isLegal ? 1 : 0));
        dest.writeInt(birthday_Year);
        dest.writeInt(birthday_Month);
        dest.writeInt(birthday_Day);
        dest.writeString(password);
        dest.writeString(userName);
    }



    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };



    private static byte[] EncryptAES(byte[] iv, byte[] key, byte[] encData)
    {
        try
        {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            // PKCS5 padding rounds the plaintext up to whole 16-byte blocks, so the output is 1 to
            // 16 bytes longer than the input. Any exception, such as a rejected key length, yields
            // null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec, ivParameterSpec);
            return cipher.doFinal(encData);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns null when the data is not a whole number of blocks, the padding check fails, or the
     * key or IV is rejected. The string constructor treats null as nothing to restore.
     */
    private static byte[] DecryptAES(byte[] iv, byte[] key, byte[] encryptedData)
    {
        try
        {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(encryptedData);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
