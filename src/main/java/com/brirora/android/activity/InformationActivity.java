/*
 * Shows the signed-in user's name, avatar and sign-in type, read from UserData, and lets the user
 * rename, change the avatar or log out. Tapping the name unlocks the field; the keyboard's Done
 * action sends the name through AuthUtils and restores the old text if the request fails. Tapping
 * the icon opens a dialog, built when the options menu is created, that starts either the camera,
 * writing to a temp file whose path survives recreation through saved state, or a gallery picker.
 * onActivityResult turns the result into a File and AvatarUploadTask uploads it off the UI thread;
 * finishAvatarUploading checks the reply before updating UserData and the icon. Displayed avatars
 * are scaled on the UI thread and rounded in the background.
 */
package com.brirora.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.brirora.android.R;
import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.datasource.Pusher;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.AuthUtils;
import com.brirora.android.utils.ImageUploader;
import com.brirora.android.utils.ImageUtils;
import com.brirora.android.utils.MessageCenter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener, UrlImageViewCallback {

    /**
     * These codes let onActivityResult tell a camera result from a gallery result.
     */
    private final int REQUEST_IMAGE_CAPTURE = 999;
    private final int REQUEST_PICK_FROM_GALLERY = 998;

    private EditText mUserName;
    private ImageView mUserIcon;

    private String mOldUserName;
    private AlertDialog mDialog;
    private ProgressDialog mProgressDialog;

    /**
     * The upload width bound passed to ImageUploader.uploadAvatar, derived from the screen size in
     * onCreate.
     */
    private int mMaxWidth;
    private float mDensity;
    /**
     * Target file for the camera; it is set before the camera starts and restored in onCreate
     * after recreation.
     */
    private File mPhotoFile;

    /**
     * Fallback image used whenever there is no avatar URL, loading throws, or a null bitmap
     * arrives.
     */
    private Bitmap mDefaultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        if (getActionBar() != null)
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer math: a 1080x1920 portrait screen gives 1080*1080/1920 = 607, while in landscape
        // 1920*1920/1080 gives 3413.
        mMaxWidth               = dm.widthPixels * dm.widthPixels / dm.heightPixels;
        mDensity                = dm.density;

        // Restores the camera target so a capture result can still be found if the activity was
        // recreated while the camera app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            mPhotoFile = new File(savedInstanceState.getString("photoFile"));
        }

        showUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("photoFile", mPhotoFile.getAbsolutePath());
        }
    }

    private void showUserInfo() {
        // Loaded before loadUserAvatar, because setUserIcon falls back to this bitmap.
        mDefaultBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.avatar_default)).getBitmap();
        JSONObject user = UserData.getInstance().getUserInfo();
        String name = user.optString( "name", "");
        String avatarUrl = user.optString( "avatarUrl", null);
        String type = user.optString("ssoType", "");

        mUserName = (EditText) findViewById(R.id.user_name);
        mUserName.setText(name);
        mUserName.clearFocus();
        // The name stays read-only until onClick unlocks it for editing.
        mUserName.setEnabled(false);
        mUserName.setOnEditorActionListener(this);

        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.icon_layout);
        mUserIcon = (ImageView) iconLayout.findViewById(R.id.user_icon);
        loadUserAvatar( avatarUrl );

        // The label resource is looked up by name, so a type "x" needs a string named
        // login_type_x; with no match the id is 0 and the layout's own text stays.
        int resID = getResources().getIdentifier("login_type_"+type, "string", getPackageName());
        if( resID != 0 ){
            ((TextView) findViewById(R.id.sso_type)).setText( getString(resID) );
        }

        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        TextView logout = (TextView) findViewById(R.id.logout);

        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_webview, menu);
        MenuItem item = menu.findItem(R.id.action_title);
        if( item != null ) {
            // The title TextView lives inside the action view of the action_title menu item.
            TextView title = (TextView) menu.findItem(R.id.action_title).getActionView().findViewById(R.id.title);
            title.setText(getString(R.string.information_title));
        }

        // The avatar dialog and progress dialog are created only here, so tapping the icon relies
        // on the options menu having been built.
        initDialog();
        return true;
    }

    @Override
    public void onBackPressed(){
        finish();
        // Plays the pop animation for this exit; logout leaves the same way.
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        switch( v.getId() ){
            case R.id.icon_layout:
                mDialog.show();
                break;
            case R.id.name_layout:
            case R.id.user_name:
                // Remembers the current text so a failed rename can put it back.
                mOldUserName = mUserName.getText().toString();
                mUserName.setEnabled(true);
                mUserName.requestFocus();
                mUserName.setSelection(mUserName.getText().length());
                imm.showSoftInput(mUserName, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.logout:
                // Logout clears the cached user, sets the cart badge count to 0, drops cookies and
                // calls Pusher.resendToBackend() before leaving the screen.
                UserData.getInstance().clearCachedUserInfo();
                CartDataStore.getInstance().updateItemCount( 0 );
                APIClient.clearCookies();
                (new Pusher(getApplicationContext())).resendToBackend();
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        // Only the Done action is handled; any other action returns false so the default handling
        // still applies.
        if( actionId == EditorInfo.IME_ACTION_DONE ){
            AuthUtils.updateUserName(mUserName.getText().toString(), new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    // Only after the server accepts the name does it become the new rollback value
                    // and get written to UserData.
                    mOldUserName = mUserName.getText().toString();
                    UserData.getInstance().updateUserName(mOldUserName);
                    MessageCenter.showMessage( 2, getString(R.string.update_user_name_success));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // On failure the field shows the name from before this edit.
                    mUserName.setText(mOldUserName);
                    MessageCenter.showMessage(0, getString(R.string.update_user_name_failed));
                }
            });

            // The field is locked and the keyboard hidden right away, without waiting for the
            // request to finish.
            mUserName.clearFocus();
            mUserName.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
        setUserIcon( loadedBitmap );
    }

    private void loadUserAvatar(String avatarUrl) {
        // A null or empty URL, or an exception thrown synchronously by the loader, shows the
        // default avatar instead.
        if( !TextUtils.isEmpty(avatarUrl) ){
            try {
                UrlImageViewHelper.loadUrlDrawable(this, avatarUrl, this);
            } catch( Exception e ){
                setUserIcon(null);
            }
        } else {
            setUserIcon(null);
        }
    }

    private void setUserIcon(Bitmap bitmap){
        if( bitmap == null ){
            bitmap = mDefaultBitmap;
        }

        // Scales so the shorter side equals 60dp; at density 2 a 200x300 bitmap gets maxWidth 120,
        // width 200*120/200 = 120 and height 300*120/200 = 180, using integer division before
        // rounding.
        int maxWidth       = Math.round(mDensity * 60);
        int scaledWidth    = Math.round(
                bitmap.getWidth() * maxWidth / Math.min(bitmap.getWidth(), bitmap.getHeight())
        );
        int scaledHeight   = Math.round(
                bitmap.getHeight() * maxWidth / Math.min(bitmap.getWidth(), bitmap.getHeight())
        );

        final Bitmap inputBitmap = ImageUtils.getScaledBitmap(bitmap, scaledWidth, scaledHeight);
        // Corner radius of 4dp, so 8px at density 2.
        final float roundPx = 4 * mDensity;

        // getRoundedCornerBitmap 是耗时操作。
        (new AsyncTask<Void, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageUtils.getRoundedCornerBitmap(inputBitmap, roundPx);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // onPostExecute runs on the UI thread, so the view can be updated here.
                mUserIcon.setImageBitmap(result);
            }
        }).execute();
    }

    private void initDialog(){
        final String[] photoList = new String[]{
                getString(R.string.avatar_take_photo), getString(R.string.avatar_from_gallery)
        };

        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, photoList));
        lv.setScrollingCacheEnabled( false );
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 is the camera; any other item opens the gallery picker.
                if( position == 0 ){
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera starts only if some activity can handle the capture intent;
                    // otherwise nothing happens beyond closing the dialog.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        try {
                            // The file is created before launch so the camera writes into it; an
                            // IOException skips the launch without any message.
                            mPhotoFile = createImageFile();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        } catch (IOException ex) {
                        }
                    }
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, REQUEST_PICK_FROM_GALLERY);
                }

                // The dialog closes after either choice.
                mDialog.dismiss();
            }
        });

        mDialog = (new AlertDialog.Builder(this))
                .setTitle( getString(R.string.avatar_setting))
                .setPositiveButton( getString(R.string.avatar_update_cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The positive button carries the cancel label and only closes the dialog.
                        mDialog.dismiss();
                    }
                })
                .setView(lv)
                .create();

        // Created here with the dialog; AvatarUploadTask checks it for null before use.
        mProgressDialog = new ProgressDialog(this);
    }

    private String getPath(Uri uri) {
        // The raw URI path is the fallback when the resolver returns no cursor, no row or no DATA
        // column.
        String imagePath = uri.getPath();

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
        } catch (IllegalArgumentException e) {
            // the provider has no DATA column
            cursor = null;
        }
        if( cursor != null ){
            try {
                // If the provider has no DATA column this throws, the catch below handles it, and
                // the raw URI path stays as the result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if( cursor.moveToFirst() ) {
                    imagePath = cursor.getString(column_index);
                }
            } catch (IllegalArgumentException e) {
                // the provider has no DATA column
            } finally {
                cursor.close();
            }
        }

        return imagePath;
    }

    private File createImageFile() throws IOException {
        // The timestamp uses the default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between prefix and suffix, so two captures
        // in the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Uploads one avatar file on a background thread and hands the reply to finishAvatarUploading
     * on the UI thread.
     */
    private class AvatarUploadTask extends AsyncTask<Void, Void, JSONObject>{
        private File mAvatarFile;

        private AvatarUploadTask(File avatarFile){
            mAvatarFile = avatarFile;
        }

        @Override
        protected void onPreExecute(){
            // The progress dialog is shown only if it exists, is not already showing and the
            // activity is not finishing.
            if( mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing() ) {
                mProgressDialog.setMessage( getString(R.string.avatar_uploading) );
                mProgressDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Void ... params){
            // Runs off the UI thread and passes the screen-derived width bound from onCreate.
            return ImageUploader.uploadAvatar(mAvatarFile, mMaxWidth);
        }

        @Override
        protected void onPostExecute(JSONObject result){
            // The dialog is dismissed and its message reset only while the activity is still
            // alive.
            if( mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing() ){
                mProgressDialog.dismiss();
                mProgressDialog.setMessage( "" );
            }

            // A null reply becomes an empty object, so finishAvatarUploading shows the failure
            // message.
            finishAvatarUploading( result == null ? (new JSONObject()) : result );
        }
    }

    private void finishAvatarUploading( JSONObject result){
        Log.i("BRIRORA", result.toString());
        boolean isOk = false;

        try {
            // Success needs avatarUrl and id in the reply, a non-empty current user, and a
            // matching id unless the stored user has none.
            if( result.has("avatarUrl") && result.has("id") ) {
                JSONObject current = UserData.getInstance().getUserInfo();

                if( current != null && current.keys().hasNext() ) {
                    String userID = current.optString("id", null);

                    // A stored id of "42" accepts a reply with id "42" and rejects one with "7"; a
                    // stored user without an id accepts any reply id.
                    if (userID == null || userID.equals(result.optString("id", ""))) {
                        // The returned path is turned into a URL by APIClient before it is stored
                        // and loaded.
                        String avatarUrl = APIClient.getUrlFromPath(result.getString("avatarUrl"));
                        UserData.getInstance().updateUserAvatar(avatarUrl);
                        loadUserAvatar(avatarUrl);
                        MessageCenter.showMessage(2, getString(R.string.avatar_upload_success));
                        isOk = true;
                    }
                }
            }

            // Any reply that failed a check above shows the failure message.
            if( !isOk ){
                MessageCenter.showMessage( 0, getString(R.string.avatar_upload_failed) );
            }
        } catch (JSONException e){
            // Only getString can throw here; the error is logged and no message is shown to the
            // user.
            Log.e("BRIRORA", "error occurred after uploading avatar. " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if( resultCode == RESULT_OK ){
            switch( requestCode ){
                case REQUEST_PICK_FROM_GALLERY:
                    Uri selectedImage = data.getData();
                    String imagePath = "";
                    if( selectedImage != null ) {
                        imagePath = getPath(selectedImage);
                    }

                    // A missing URI or an empty resolved path shows the pick-failed message
                    // instead of uploading.
                    if( TextUtils.isEmpty(imagePath) ) {
                        MessageCenter.showMessage(0, getString(R.string.avatar_pick_failed));
                    } else {
                        File imageFile = new File( imagePath );
                        AvatarUploadTask task = new AvatarUploadTask( imageFile );
                        task.execute();
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    // The upload starts only if the camera left a regular file at the stored path;
                    // otherwise nothing is shown.
                    if( mPhotoFile != null && mPhotoFile.isFile() ) {
                        AvatarUploadTask task = new AvatarUploadTask( mPhotoFile );
                        task.execute();
                    }
                    break;
            }

        }
    }
}
