/*
 * Shows the six photo slots of one site on one upload date, loads the site list and that day's
 * photos from a server, and sends new photos back. onCreateView wires the views, registers the
 * activity-result launchers and calls doSetting, which either starts a new entry for today or
 * opens a given site and date with both locked; SiteListTask fills the site spinner and
 * PhotoListTask fills the slots. Tapping a slot with no server photo leads through camera or
 * gallery, then a system crop into crop_image_N.jpg, a date stamp, and an entry in
 * uploadMapImages; tapping a filled slot offers deletion through OnDeleteTask. Saving first reads
 * a location, then apiPhotoUpload posts each pending image as its own multipart request. Every
 * background job runs through ThreadTask, which hands its result back to the main thread, and each
 * result callback checks isAdded before touching views.
 */
package kr.co.melnozo.biner.sewageapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.melnozo.biner.sewageapp.adapter.PhotoInfoAdapter;
import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;
import kr.co.melnozo.biner.sewageapp.api.apiPhotoDelete;
import kr.co.melnozo.biner.sewageapp.api.apiPhotoList;
import kr.co.melnozo.biner.sewageapp.api.apiSiteList;
import kr.co.melnozo.biner.sewageapp.utils.ObjectUtils;
import kr.co.melnozo.biner.sewageapp.utils.PhotoUtils;
import kr.co.melnozo.biner.sewageapp.utils.ShowDialog;

import org.json.JSONObject;

/**
 * Registers itself with MenuActivity as the back-press handler and as the spinner's selection
 * listener, so a site change reloads the photos for the current date.
 */
public class OfficePhotoDetailViewFragment extends Fragment implements MenuActivity.OnBackPressedListener, AdapterView.OnItemSelectedListener {

    /**
     * Static and set in onCreateView, so every instance and every inner task shares the context of
     * the most recently created view.
     */
    private static Context context;
    private apiSiteList mSiteList;

    /**
     * Holds the server's photo records for the current site and date; doPhotoDialog searches it by
     * photo order to decide whether a slot is filled.
     */
    private PhotoInfoAdapter mPhotoInfoAdapter = null;
    private PhotoUtils mPhotoUtils;

    private TextView txtOfficeName;

    private Spinner spinnerSite;
    /**
     * Parallel lists: index i of spinnerSiteID is the ID behind the name at index i of
     * spinnerSiteName, and index 0 is a placeholder with an empty ID. Being static, they are
     * shared by all instances.
     */
    private static final List<String> spinnerSiteID = new ArrayList<>();
    private static final List<String> spinnerSiteName = new ArrayList<>();
    private EditText editUploadDT;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;
    private ImageView imgPhoto4;
    private ImageView imgPhoto5;
    private ImageView imgPhoto6;

    private Button btnLocation;
    private Button btnSave;

    /**
     * Compact yyyyMMdd form of the date shown in editUploadDT; this is the form sent to the list
     * and upload requests.
     */
    private String mUploadDT;
    /**
     * An empty string means no site is chosen; doSetting and doPhotoSave call equals on it, so it
     * must be non-null by then.
     */
    private String mSiteID;
    private UserInfoItem userInfo = null;

    private final ArrayList<Map<String, String>> uploadMapImages = new ArrayList<>();
    private apiPhotoUpload mSitePhotoUpload;
    private ProgressDialog mProgressDialog;

    /**
     * Time text written onto the cropped image; taken from the source file's last-modified time in
     * cropImageFile or cropImageUri.
     */
    private String mPhotoTagDate = "";
    /**
     * Slot number 1 to 6 of the current pick; it names the crop file and the "Number" entry.
     * mSelectedPhotoIndex is the adapter index of the slot's server photo when one exists.
     */
    private int mSelectedPhotoNum = 0;
    private int mSelectedPhotoIndex = 0;
    private Dialog mPicDialog;
    private Uri tempUri;
    private String filePath;
    /**
     * Pictures directory with a trailing slash, so file names can be appended directly.
     */
    private String photoPath;

    private Location location;
    private LocationManager locationManager;
    private String locationProvider;
    /**
     * Stay at "0" until showLocation receives a fix, so an upload made without any fix sends 0 and
     * 0.
     */
    private String mLat = "0";
    private String mLng = "0";
    private String mProvider = "NULL";

    /**
     * Requested together by askPermissions; hasPermissions reports false if any single one is
     * missing.
     */
    final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;
    private ActivityResultLauncher multiplePermissionActivityResultLauncher;
    private ActivityResultLauncher<Intent> launchTakePictureActivity;
    private ActivityResultLauncher<Intent> launchGalleryActivity;
    private ActivityResultLauncher<Intent> launchCropSmallPictureActivity;

    /**
     * Stops MenuActivity from routing further back presses here before swapping this screen for
     * OfficePhotoFragment in the shared content container.
     */
    @Override
    public void onBack() {
        Log.e("Other", "onBack()");

        final MenuActivity activity = (MenuActivity) getActivity();
        if (activity != null) {
            activity.setOnBackPressedListener(null);
        }

        Fragment targetFragment = new OfficePhotoFragment();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_fragment_layout, targetFragment).commit();
    }

    /**
     * Registers as the activity's back handler as soon as the fragment attaches; the cast assumes
     * the host is a MenuActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.e("Other", "onAttach()");
        ((MenuActivity) context).setOnBackPressedListener(this);
    }

    /**
     * Builds the view, registers every result launcher, asks for permissions, then runs doSetting
     * to load data. The launchers are registered here, during view creation, because
     * registerForActivityResult must be called before the fragment is started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        View v = inflater.inflate(R.layout.fragment_office_photo_detail, container, false);

        // Stored in the static field before any helper below reads it.
        context = getActivity();

        /* 데이터 베이스 로그인 정보 */
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            // Replaces the instance created just above with the login data kept in preferences;
            // later code reads the office name and phone number from it.
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        String path;
        // From Android Q the app's own external Pictures directory is used, which needs no
        // shared-storage permission; older versions use the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        } else {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
        }

        File photoDir = new File(path);

        // Creates the directory tree if missing, so the camera and crop steps have somewhere to
        // write.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        photoPath = path + "/";

        System.out.println("photoPath =======> " + photoPath);

        txtOfficeName = (TextView) v.findViewById(R.id.txtOfficeName);

        editUploadDT = (EditText) v.findViewById(R.id.editUserDutyAuthToDT);
        // Picking a date shows it as yyyy-MM-dd, keeps the compact form in mUploadDT and reloads
        // the photos for the current site.
        editUploadDT.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, year, monthOfYear, dayOfMonth) -> {
                // DatePicker months are zero-based, hence the +1: the fourth month arrives as 3
                // and is written as 04.
                editUploadDT.setText(String.format(Locale.KOREA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                mUploadDT = String.format(Locale.KOREA, "%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

                new PhotoListTask().execute(mUploadDT, mSiteID);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Caps the picker at the present moment so no future upload date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        });

        spinnerSite = (Spinner) v.findViewById(R.id.spinnerSite);
        spinnerSite.setOnItemSelectedListener(this);

        imgPhoto1 = (ImageView) v.findViewById(R.id.imgPhoto1);
        // Slot numbers are passed as strings because they are compared with the server's
        // PHOTO_ORDER values.
        imgPhoto1.setOnClickListener(view -> showPhotoDialog("1"));

        imgPhoto2 = (ImageView) v.findViewById(R.id.imgPhoto2);
        imgPhoto2.setOnClickListener(view -> showPhotoDialog("2"));

        imgPhoto3 = (ImageView) v.findViewById(R.id.imgPhoto3);
        imgPhoto3.setOnClickListener(view -> showPhotoDialog("3"));

        imgPhoto4 = (ImageView) v.findViewById(R.id.imgPhoto);
        imgPhoto4.setOnClickListener(view -> showPhotoDialog("4"));

        imgPhoto5 = (ImageView) v.findViewById(R.id.imgPhoto5);
        imgPhoto5.setOnClickListener(view -> showPhotoDialog("5"));

        imgPhoto6 = (ImageView) v.findViewById(R.id.imgPhoto6);
        imgPhoto6.setOnClickListener(view -> showPhotoDialog("6"));

        btnLocation = (Button) v.findViewById(R.id.btnSearch);
        // Acts as a second way back to the list screen, the same as a back press.
        btnLocation.setOnClickListener(view -> {
            onBack();
        });

        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> {
            // Uploads only when getLocation reports GPS is enabled and location permission is
            // held; otherwise getLocation has already shown the reason.
            if (getLocation()) {
                doPhotoSave();
            }
        });

        // Handles the camera's return. With EXTRA_OUTPUT set, the photo is already in filePath, so
        // only the result code matters.
        launchTakePictureActivity = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == Activity.RESULT_OK) {
                            // The returned Intent is not used: with EXTRA_OUTPUT set, the
                            // camera writes to filePath/tempUri and the returned data may be
                            // empty.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // From KitKat on, the captured file is rotated, stamped with EXIF
                                // time and cropped through a FileProvider URI; earlier versions
                                // crop the camera URI directly.
                                cropImageFile(filePath);
                            } else {
                                cropImageUri(tempUri);
                            }
                        }
                    }
                });

        // A picked gallery image arrives as a content URI in the result Intent and goes straight
        // to cropping; a cancel or a missing Intent does nothing.
        launchGalleryActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    cropImageUri(intent.getData());
                }
            }
        });

        // After a successful crop, stamps the date on the cropped file, shows it in its slot and
        // records it as that slot's pending upload.
        launchCropSmallPictureActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Same name cropImageFile and cropImageUri created, so slot 3 reads
                // crop_image_3.jpg from photoPath.
                String resizePhoto = "crop_image_" + mSelectedPhotoNum + ".jpg";
                Bitmap imgBitmap = BitmapFactory.decodeFile(photoPath + resizePhoto);
                // The stamped bitmap is written back over the same crop file, so the image later
                // uploaded carries the date text.
                imgBitmap = mPhotoUtils.addDateOnBitmap(imgBitmap, mPhotoTagDate);
                mPhotoUtils.saveBitmap(photoPath + resizePhoto, imgBitmap);

                Map<String, String> mapImagePath = new HashMap<>();
                mapImagePath.put("Number", String.valueOf(mSelectedPhotoNum));
                mapImagePath.put("imagePath", tempUri.toString());
                System.out.println("imagePath =======> " + tempUri.toString());

                if (mSelectedPhotoNum == 1) {
                    imgPhoto1.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                } else if (mSelectedPhotoNum == 2) {
                    imgPhoto2.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                } else if (mSelectedPhotoNum == 3) {
                    imgPhoto3.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                } else if (mSelectedPhotoNum == 4) {
                    imgPhoto4.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                } else if (mSelectedPhotoNum == 5) {
                    imgPhoto5.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                } else if (mSelectedPhotoNum == 6) {
                    imgPhoto6.setImageBitmap(mPhotoUtils.decodeUriBitmap(tempUri));
                }

                // Drops the earlier pending image for the same slot, so a slot picked twice keeps
                // only its latest image.
                for (int i = 0; i < uploadMapImages.size(); i++) {
                    if (uploadMapImages.get(i).get("Number").equals(String.valueOf(mSelectedPhotoNum))) {
                        uploadMapImages.remove(i);
                    }
                }

                uploadMapImages.add(mapImagePath);
            }
        });

        requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // Logs the outcome and asks again when any denied permission can still be requested; once
        // the system stops showing the prompt for every denied one, no new request is made.
        multiplePermissionActivityResultLauncher =
            registerForActivityResult(requestMultiplePermissionsContract, map -> {
            Log.d("PERMISSIONS", "Launcher result: " + map.toString());

            // A denied permission relaunches the request while the user can still be asked for
            // it; once every denied one is denied for good, no request follows.
            if (map.entrySet().stream().anyMatch(e -> !e.getValue() && shouldShowRequestPermissionRationale(e.getKey()))) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
            }
        });

        // Permissions are requested before doSetting starts the network tasks; the request and the
        // tasks run independently, neither waits for the other.
        askPermissions();
        doSetting();

        return v;
    }

    /**
     * Launches one system request for the whole PERMISSIONS array when any of them is missing, and
     * does nothing when all are granted.
     */
    private void askPermissions() {
        if (!hasPermissions(PERMISSIONS)) {
            Log.d("PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            multiplePermissionActivityResultLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
        }
    }

    /**
     * Stops at the first permission not granted and returns false; a null array also returns
     * false, and an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, permission)) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Requires a chosen site and at least one pending image, showing a dialog for whichever is
     * missing. The upload receives the current date, coordinates and the user's phone number.
     */
    private void doPhotoSave() {
        if (mSiteID.equals("")) {
            ShowDialog.newInstance(context, R.string.frag_office_photo_title, R.string.officephotodetailviewfragment_str1)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        } else if (uploadMapImages.size() > 0) {
            mSitePhotoUpload = new apiPhotoUpload(context, uploadMapImages, mSiteID, mUploadDT, mLat, mLng, userInfo.getUserHP());
            mSitePhotoUpload.runTask();
        } else {
            ShowDialog.newInstance(context, R.string.frag_office_photo_title, R.string.officephotodetailviewfragment_str2)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Also fires when SiteListTask sets the spinner's selection, so each site change, including
     * the placeholder with an empty ID, reloads the photo list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mSiteID = spinnerSiteID.get(position);
        new PhotoListTask().execute(mUploadDT, mSiteID);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Resets the adapter and pending images, starts loading sites, then picks a mode from the
     * "siteID" argument. An empty site ID means a new entry for today with date and site editable;
     * a given site opens with the "uploadDT" argument and both controls locked.
     */
    private void doSetting() {
        // Adapter and PhotoUtils are created together once and kept across later calls.
        if (ObjectUtils.isEmpty(mPhotoInfoAdapter)) {
            mPhotoInfoAdapter = new PhotoInfoAdapter();
            mPhotoUtils = new PhotoUtils(context);
        }

        /* 실제 리스트 객체를 초기화 한다. */
        mPhotoInfoAdapter.clearItem();
        uploadMapImages.clear();

        txtOfficeName.setText(userInfo.getOfficeName());

        if (getArguments() != null) {
            mSiteID = getArguments().getString("siteID");
        }

        // Runs in the background; its result later sets the spinner and may overwrite mSiteID with
        // the matched entry.
        new SiteListTask().execute(userInfo.getUserHP());

        if (mSiteID.equals("")) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            Date date = new Date(System.currentTimeMillis());
            editUploadDT.setText(df.format(date));

            // Removing the dashes turns the shown yyyy-MM-dd text into the compact yyyyMMdd form
            // the requests use.
            mUploadDT = df.format(date).replace("-", "");

            editUploadDT.setEnabled(true);
            spinnerSite.setEnabled(true);
            btnLocation.setVisibility(View.GONE);
        } else {
            // Here the argument is expected in yyyy-MM-dd form: it is shown as is, then stripped
            // of dashes for requests.
            mUploadDT = getArguments().getString("uploadDT");
            editUploadDT.setText(mUploadDT);

            mUploadDT = mUploadDT.replaceAll("-", "");

            editUploadDT.setEnabled(false);
            spinnerSite.setEnabled(false);
            btnLocation.setVisibility(View.GONE);

            // Locked mode loads the photos at once.
            new PhotoListTask().execute(mUploadDT, mSiteID);
        }
    }

    /**
     * Resets all six slots to the empty placeholder before PhotoListTask fills the ones the server
     * reports.
     */
    private void initPhotoImageView() {
        System.out.println("initPhotoImageView ====> ");

        imgPhoto1.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
        imgPhoto2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
        imgPhoto3.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
        imgPhoto4.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
        imgPhoto5.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
        imgPhoto6.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.empty_photo));
    }

    private void showPhotoDialog(String num) {
        doPhotoDialog(num);
    }

    /**
     * Looks for a server photo whose order equals the slot number. If one is found, a dialog
     * previews its thumbnail and offers to delete it; if not, the camera or gallery menu opens.
     */
    private void doPhotoDialog(final String num) {
        boolean isExistPhoto = false;

        mSelectedPhotoIndex = 0;
        // Set before any branch, so the crop file name and the "Number" entry follow the tapped
        // slot.
        mSelectedPhotoNum = Integer.parseInt(num);

        for (int i = 0; i < mPhotoInfoAdapter.getCount(); i++) {
            if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals(num)) {
                isExistPhoto = true;
                mSelectedPhotoIndex = i;
                break;
            }
        }

        if (isExistPhoto) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The preview downloads in the background and fills the image view after the dialog
            // may already be showing.
            new OnDownloadImageTask(imageView).execute(mPhotoInfoAdapter.getItem(mSelectedPhotoIndex).getThumbnailURL());

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(R.string.alert_dialog_photo_desc)
                    .setView(imageView)
                    .setPositiveButton(R.string.alert_dialog_photo_yes, (dialog, id) -> {
                        // Deletes by the server ID of the matched photo; OnDeleteTask reloads the
                        // list on success.
                        new OnDeleteTask().execute(mPhotoInfoAdapter.getItem(mSelectedPhotoIndex).getID());

                        dialog.dismiss();
                    }).setNegativeButton(R.string.alert_dialog_photo_no, (dialog, id) -> dialog.cancel());

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } else {
            showChoosePicDialog();
        }
    }

    /**
     * Offers camera or gallery in a small dialog; either button dismisses it after launching.
     */
    private void showChoosePicDialog() {
        mPicDialog = new Dialog(context, R.style.dialog);
        mPicDialog.setContentView(R.layout.photo_menu);

        Button camera = (Button) mPicDialog.findViewById(R.id.camera);
        Button gallery = (Button) mPicDialog.findViewById(R.id.grally);

        camera.setOnClickListener(v -> {
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            DateFormat tf = new SimpleDateFormat("HHmm", Locale.KOREA);
            Date date = new Date();
            // File name is the capture time to the minute, such as c_ followed by yyyyMMdd, HHmm
            // and .jpg.
            String fileName = "c_" + df.format(date) + tf.format(date) + ".jpg";

            filePath = photoPath + fileName;

            System.out.println("filePath =======> " + filePath);

            //Create tempUri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tempUri = FileProvider.getUriForFile(
                        context,
                        "kr.co.melnozo.biner.sewageapp.provider",
                        new File(filePath));
            } else {
                tempUri = Uri.fromFile(new File(filePath));
            }

            Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Grants read and write on the output URI to every app that can handle the capture
            // Intent, since the chosen camera app writes into this app's file.
            List<ResolveInfo> resInfoList =
                    context.getPackageManager().queryIntentActivities(iCamera, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;

                context.grantUriPermission(packageName, tempUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            iCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

            launchTakePictureActivity.launch(iCamera);
            mPicDialog.dismiss();
        });

        // Opens the system picker limited to images; the result goes to launchGalleryActivity.
        gallery.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

            launchGalleryActivity.launch(intent);
            mPicDialog.dismiss();
        });

        mPicDialog.show();
    }

    /**
     * Fixes the camera file's rotation, sets its EXIF time, records its modification time for the
     * date stamp, then launches a square crop into crop_image_N.jpg. The parameter and the
     * filePath field hold the same path when called from the camera callback.
     */
    private void cropImageFile(String filePath) {
        System.out.println("cropImagePhoto ========== > " + filePath);

        Bitmap bmpPictureFromCamera = BitmapFactory.decodeFile(this.filePath);
        // Rewrites the captured file already rotated by the angle PhotoUtils reads from it, so the
        // crop app sees it upright.
        mPhotoUtils.saveBitmap(filePath, mPhotoUtils.setRotateAngle(mPhotoUtils.getRotateAngle(this.filePath), bmpPictureFromCamera));

        try {
            ExifInterface exif = new ExifInterface(filePath);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date date = new Date(System.currentTimeMillis());

            // Sets the EXIF capture time to now; a failure is only logged and the crop still
            // proceeds.
            exif.setAttribute(ExifInterface.TAG_DATETIME, format.format(date));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(filePath);
        SimpleDateFormat lastModDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        // Rewriting and saving EXIF just above updates the file's modification time, so the stamp
        // reflects this processing time.
        mPhotoTagDate = lastModDate.format(new Date(file.lastModified()));

        System.out.println("time =======> " + mPhotoTagDate);

        String resizePhoto = "crop_image_" + mSelectedPhotoNum + ".jpg";
        File savePhoto = new File(photoPath, resizePhoto);

        try {
            // Deletes any earlier crop for this slot and creates an empty file for the crop app to
            // write into.
            if (savePhoto.exists()) {
                savePhoto.delete();
            }

            savePhoto.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri imageUri;
        Uri imageContentUri;

        // Two URIs are needed: one for the source photo and one for the crop output, each a
        // FileProvider URI from Android N on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    context,
                    "kr.co.melnozo.biner.sewageapp.provider",
                    new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageContentUri = FileProvider.getUriForFile(
                    context,
                    "kr.co.melnozo.biner.sewageapp.provider",
                    savePhoto);
        } else {
            imageContentUri = Uri.fromFile(savePhoto);
        }

        // Remembered as a plain file URI, because the crop callback decodes it and the upload
        // later turns it back into a path.
        tempUri = Uri.fromFile(savePhoto);

        Intent i = new Intent("com.android.camera.action.CROP");

        // From Android Q the FileProvider URI is the crop input; earlier versions pass a media
        // content URI that PhotoUtils derives from the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            i.setDataAndType(imageUri, "image/*");
        } else {
            i.setDataAndType(mPhotoUtils.getImageContentUri(new File(filePath)), "image/jpeg");
        }

        // Requests a 1:1 crop scaled to 600 by 600 pixels, written as JPEG to EXTRA_OUTPUT rather
        // than returned in the Intent.
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", 600);
        i.putExtra("outputY", 600);
        i.putExtra("return-data", false);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Every app that can handle the crop Intent gets read and write access to both the source
        // and the output URI.
        List<ResolveInfo> resInfoList =
                context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;

            context.grantUriPermission(packageName, imageContentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        i.putExtra(MediaStore.EXTRA_OUTPUT, imageContentUri);
        i.putExtra("noFaceDetection", true);

        launchCropSmallPictureActivity.launch(i);
    }

    /**
     * Gallery path: records the picked file's modification time for the stamp, then crops the
     * picked URI into crop_image_N.jpg for the current slot.
     */
    protected void cropImageUri(Uri data) {
        System.out.println("curimage ========== > " + data);
        System.out.println("image path ======> " + mPhotoUtils.getFilePathFromContentUri(data));

        // Resolves the content URI to a file path through PhotoUtils; the date stamp depends on
        // reading that file.
        File file = new File(mPhotoUtils.getFilePathFromContentUri(data));
        try {
            // Opening the stream only confirms the file exists; if it does not, mPhotoTagDate
            // keeps its previous value.
            InputStream in = new FileInputStream(file);

            SimpleDateFormat lastModDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            mPhotoTagDate = lastModDate.format(new Date(file.lastModified()));
            System.out.println("time =======> " + mPhotoTagDate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String resizePhoto = "crop_image_" + mSelectedPhotoNum + ".jpg";
        File savePhoto = new File(photoPath, resizePhoto);

        try {
            if (savePhoto.exists()) {
                savePhoto.delete();
            }

            savePhoto.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri imageContentUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageContentUri = FileProvider.getUriForFile(
                    context,
                    "kr.co.melnozo.biner.sewageapp.provider",
                    savePhoto);
        } else {
            imageContentUri = Uri.fromFile(savePhoto);
        }

        tempUri = Uri.fromFile(savePhoto);

        Intent i = new Intent("com.android.camera.action.CROP");
        // The picked URI is passed unchanged, since the gallery app already granted access to it.
        i.setDataAndType(data, "image/*");
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("scale", true);

        i.putExtra("outputX", 600);
        i.putExtra("outputY", 600);
        i.putExtra("return-data", false);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        List<ResolveInfo> resInfoList =
                context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;

            context.grantUriPermission(packageName, imageContentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        i.putExtra(MediaStore.EXTRA_OUTPUT, imageContentUri);
        i.putExtra("noFaceDetection", true);

        launchCropSmallPictureActivity.launch(i);
    }

    /**
     * Chooses GPS or network as provider, checks location permission, then reads the last known
     * fix and starts live updates. Returns true only when permission is held and GPS is enabled; a
     * device with only network location gets a dialog and false.
     */
    private boolean getLocation() {

        if (ObjectUtils.isEmpty(locationManager)) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Lists providers that are currently enabled; with neither GPS nor network among them, a
        // dialog explains and the permission check still follows.
        List<String> locationProviders = locationManager.getProviders(true);

        if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            ShowDialog.newInstance(context, R.string.frag_office_photo_title, R.string.officephotodetailviewfragment_str3)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        }

        // Either fine or coarse location permission is enough to go on.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ShowDialog.newInstance(context, R.string.frag_office_photo_title, R.string.officephotodetailviewfragment_str4)
                    .show(requireActivity().getSupportFragmentManager(), "dialog");
        } else {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
                location = locationManager.getLastKnownLocation(locationProvider);

                if (location != null) {
                    showLocation(location);
                } else {
                    // With GPS enabled but no cached GPS fix, the network provider's cached fix is
                    // tried; if both are empty, mLat and mLng keep their earlier values.
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                    location = locationManager.getLastKnownLocation(locationProvider);

                    if (location != null) {
                        showLocation(location);
                    }
                }

                // Registers for every change with zero time and distance limits on whichever
                // provider was last chosen; onStop removes the listener.
                locationManager.requestLocationUpdates(locationProvider, 0L, 0.0F, locationListener);
                // Returns right after registering, so the upload uses whatever coordinates are
                // already stored rather than waiting for a new fix.
                return true;
            } else {
                ShowDialog.newInstance(context, R.string.frag_office_photo_title, R.string.officephotodetailviewfragment_str5)
                        .show(requireActivity().getSupportFragmentManager(), "dialog");
            }
        }
        return false;
    }

    /**
     * Stores the fix as strings because the upload writes them straight into form fields.
     */
    private void showLocation(Location location) {
        mLat = String.valueOf(location.getLatitude());
        mLng = String.valueOf(location.getLongitude());
        mProvider = location.getProvider();

        System.out.println("locationStr ====> " + mLat + " : " + mLng + " : " + mProvider);
    }

    /**
     * Keeps mLat, mLng and mProvider current while updates run; the provider status callbacks are
     * not needed.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    /**
     * Removes location updates once the fragment stops, so the listener does not keep running
     * while the screen is gone.
     */
    @Override
    public void onStop() {
        Log.e("DEBUG", "OnStop of Fragment");
        if (!ObjectUtils.isEmpty(locationManager)) {
            locationManager.removeUpdates(locationListener);
        }
        super.onStop();
    }

    /**
     * Deletes one server photo by the ID passed to execute, then reloads the slots for the current
     * site and date when the server answers OK.
     */
    @SuppressLint("StaticFieldLeak")
    public class OnDeleteTask extends ThreadTask<String, Boolean> {
        private apiPhotoDelete mPhotoDelete; // this task's own request

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... aParam) {
            mPhotoDelete = new apiPhotoDelete(context, aParam);
            return mPhotoDelete.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            // Skips all UI work if the fragment is no longer added, since the reply can arrive
            // after the user has left.
            if (!isAdded()) return;
            if (aResult) {
                mPhotoDelete.parserJSON();

                // "NOK" shows the server's reason; any other code or a failed request does nothing
                // visible.
                if (mPhotoDelete.getResultCode().equals("OK")) {
                    new PhotoListTask().execute(mUploadDT, mSiteID);
                } else if (mPhotoDelete.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mPhotoDelete.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends each pending image as its own multipart POST with site, slot, phone, coordinates and
     * date. It counts answers of OK and shows one success or one error dialog when done.
     */
    public class apiPhotoUpload {
        /**
         * Fixed at construction; the final dialog compares it with the number of OK answers.
         */
        private final int arrImagesLength;

        private UploadTask uploadTask;
        private int uploadCounter;
        private boolean uploadError;
        private Context mContext;
        private String mSiteID;
        private String mPhoneNum;
        private String mLat;
        private String mLng;
        private String mUploadDate;
        private List<HashMap<String, String>> arrImages;

        /**
         * Multipart framing: each part starts with "--*****" and CRLF, and the body ends with
         * "--*****--".
         */
        private static final String LINE_START = "--";
        private static final String LINE_END = "\r\n";
        private static final String BOUNDARY = "*****";

        public apiPhotoUpload(Context mContext, Serializable aParam, String aSiteID, String aUploadDate, String aLat, String aLng, String aPhoneNum) {
            this.mContext = mContext;
            // Keeps the caller's list itself; the crop callback builds each entry as a HashMap,
            // which this cast relies on.
            this.arrImages = (List<HashMap<String, String>>) aParam;
            this.arrImagesLength = arrImages.size();
            this.mSiteID = aSiteID;
            this.mUploadDate = aUploadDate;
            this.mLat = aLat;
            this.mLng = aLng;
            this.mPhoneNum = aPhoneNum;
        }

        /**
         * Shows a non-cancelable progress dialog on the calling thread and starts the background
         * upload; UploadTask dismisses it when done.
         */
        public void runTask() {
            mProgressDialog = ProgressDialog.show(mContext, getString(R.string.frag_office_photo_title), getString(R.string.officephotodetailviewfragment_str9));
            mProgressDialog.setCancelable(false);

            uploadTask = new UploadTask();
            uploadTask.execute();
        }

        /**
         * Error dialog for an upload where fewer images succeeded than were queued; the window
         * flags let it turn the screen on and show over the lock screen.
         */
        public void getErrorMessage() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.officephotodetailviewfragment_str8))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.officephotodetailviewfragment_str7), (dialog, id) -> dialog.dismiss());

            AlertDialog alertDialog = builder.create();
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            alertDialog.getWindow().setAttributes(params);
            alertDialog.show();
        }

        /**
         * Runs the uploads in order on one background thread and reports only through
         * uploadCounter and uploadError, so its return value is always null.
         */
        @SuppressLint("StaticFieldLeak")
        class UploadTask extends ThreadTask<String, Boolean> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Reset each run so a repeated execute starts counting from zero.
                uploadError = false;
                uploadCounter = 0;

                for (int idx = 0; idx < arrImagesLength; idx++) {
                    // Reports the zero-based index of the image about to be sent.
                    mProgressDialog.setProgress(idx);

                    // Set by a previous iteration whose server answered NOK; remaining images are
                    // then skipped.
                    if (uploadError == true) break;

                    HttpURLConnection conn;

                    try {
                        String serverURL = mContext.getResources().getString(R.string.apiServerURL);
                        String urlApi = mContext.getResources().getString(R.string.apiSitePhotoUpload);

                        URL connectUrl = new URL(serverURL + urlApi);
                        System.out.println("url ====> " + connectUrl);

                        Map<String, String> mapSite = arrImages.get(idx);
                        String sourceFile = Objects.requireNonNull(mapSite.get("imagePath")).replace("file://", "");

                        System.out.println("uploadPath ====> " + sourceFile);

                        File sourceFileForUpload = new File(sourceFile);
                        InputStream clientFile = null;

                        // Opened before connecting, so a missing file fails the run without
                        // touching the network.
                        clientFile = new FileInputStream(sourceFileForUpload);

                        conn = (HttpURLConnection) connectUrl.openConnection();

                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);

                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        // The boundary in this header must match the BOUNDARY written between
                        // parts below.
                        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                        // Sends only the last path segment as the filename, such as
                        // crop_image_2.jpg.
                        String realName = sourceFile.substring(sourceFile.lastIndexOf("/") + 1);

                        // Text fields in the order the server form expects: site ID, slot number,
                        // phone, latitude, longitude and upload date.
                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"idSWG_SITEMST\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mSiteID);
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"Number\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mapSite.get("Number"));
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"PhoneNum\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mPhoneNum);
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"Lat\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mLat);
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"Lng\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mLng);
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        dos.writeBytes("Content-Disposition: form-data; name=\"uploadDate\"" + LINE_END);
                        dos.writeBytes(LINE_END);
                        dos.writeBytes(mUploadDate);
                        dos.writeBytes(LINE_END);

                        dos.writeBytes(LINE_START + BOUNDARY + LINE_END);
                        // File part header; the raw JPEG bytes follow after the blank line.
                        dos.writeBytes("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + realName + "\"" + LINE_END);
                        dos.writeBytes("Content-Type: image/JPEG" + LINE_END);
                        dos.writeBytes(LINE_END);

                        // Reads in chunks of at most 8096 bytes, sized by what the stream reports
                        // as available; the loop ends when a read returns zero or less.
                        int bufferSize = Math.min(clientFile.available(), 8096);
                        byte[] buffer = new byte[bufferSize];
                        int bytesRead = clientFile.read(buffer, 0, bufferSize);

                        while (bytesRead > 0) {
                            dos.write(buffer, 0, bufferSize);
                            bufferSize = Math.min(clientFile.available(), 8096);
                            bytesRead = clientFile.read(buffer, 0, bufferSize);
                        }

                        dos.writeBytes(LINE_END);
                        // Closing boundary with trailing dashes, which marks the end of the
                        // multipart body.
                        dos.writeBytes(LINE_START + BOUNDARY + LINE_START + LINE_END);

                        clientFile.close();
                        dos.flush();
                        dos.close();

                        // The local crop file is deleted once its bytes are written, before the
                        // server's answer is read.
                        sourceFileForUpload.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadError = true;
                        return null;
                    }

                    try {
                        // Completes the request and reads the status; only a 200 answer is parsed,
                        // and any other status leaves uploadCounter unchanged while the loop goes
                        // on.
                        int serverResponseCode = conn.getResponseCode();

                        // 응답 수신
                        if (serverResponseCode == 200) {
                            // Reads the whole body as one JSON object and takes its ResultCode.
                            try {
                                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                StringBuffer docJson = new StringBuffer("");
                                String line = null;
                                while ((line = rd.readLine()) != null) {
                                    docJson.append(line);
                                }

                                JSONObject json = new JSONObject(docJson.toString());

                                String result = json.getString("ResultCode");
                                // Only OK counts toward success. For example, 3 images where the
                                // second answers NOK: the loop stops before the third,
                                // uploadCounter is 1, and the error dialog shows.
                                if (result.equals("OK")) {
                                    uploadCounter += 1;
                                    rd.close();
                                } else if (result.equals("NOK")) {
                                    // Stops the loop at the next iteration.
                                    uploadError = true;
                                } else {
                                    rd.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadError = true;
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadError = true;
                        return null;
                    }
                }

                // Every early exit also returns null; the outcome lives in uploadCounter.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aResult) {
                // The progress dialog is dismissed before the isAdded check, so it closes even
                // when the fragment has left.
                mProgressDialog.dismiss();
                if (!isAdded()) return;

                try {
                    // Success needs every queued image to have answered OK; the dialog's button
                    // reloads the slots from the server.
                    if (arrImagesLength == uploadCounter) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(getString(R.string.officephotodetailviewfragment_str6))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.officephotodetailviewfragment_str7), (dialog, id) -> {
                                    new PhotoListTask().execute(mUploadDT, mSiteID);
                                    dialog.dismiss();
                                });

                        AlertDialog alertDialog = builder.create();
                        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                        params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                        alertDialog.getWindow().setAttributes(params);
                        alertDialog.show();
                    } else {
                        getErrorMessage();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.exception_message), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    // drawable변환용 task
    @SuppressLint("StaticFieldLeak")
    public class OnDownloadImageTask extends ThreadTask<String, Bitmap> {
        /**
         * Target view set through the constructor; it receives the bitmap, or null when the
         * download fails.
         */
        ImageView bmImage;

        OnDownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected void onPreExecute() {}

        /**
         * Opens the URL and decodes the stream into a bitmap; any failure is logged and leaves the
         * result null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap mBitmap = null;

            try {
                InputStream in = new URL(urlDisplay).openStream();

                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Skips setting the image once the fragment is no longer added.
            if (!isAdded()) return;
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Loads the photo records for the site and date passed to execute, rebuilds the adapter and
     * starts one thumbnail download for each slot the server reports.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoListTask extends ThreadTask<String, Boolean> {
        private apiPhotoList mPhotoList; // this task's own request

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... aParam) {
            mPhotoList = new apiPhotoList(context, aParam);
            return mPhotoList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            if (!isAdded()) return;
            // Every reload first blanks all six slots and drops pending local images, even when
            // the request fails.
            initPhotoImageView();

            uploadMapImages.clear();

            /* 실제 리스트 객체를 초기화 한다. */
            mPhotoInfoAdapter.clearItem();

            if (aResult) {
                mPhotoList.parserJSON();

                if (mPhotoList.getResultCode().equals("OK")) {
                    List<Map<String, Object>> results = mPhotoList.getListItem();

                    for (int i = 0; i < results.size(); i++) {
                        // Adapter positions follow the order of the results because the adapter
                        // was just cleared, so getItem(i) below is the record added here.
                        mPhotoInfoAdapter.addItem(
                                results.get(i).get("PHOTO_ID").toString(),
                                results.get(i).get("PHOTO_PATH").toString(),
                                results.get(i).get("PHOTO_TH").toString(),
                                results.get(i).get("PHOTO_NM").toString(),
                                results.get(i).get("PHOTO_ORDER").toString(),
                                context.getResources().getString(R.string.webServerURL),
                                false);

                        // PHOTO_ORDER "1" to "6" picks the slot view; other orders stay in the
                        // adapter but show nowhere.
                        if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("1")) {
                            new OnDownloadImageTask(imgPhoto1).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        } else if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("2")) {
                            new OnDownloadImageTask(imgPhoto2).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        } else if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("3")) {
                            new OnDownloadImageTask(imgPhoto3).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        } else if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("4")) {
                            new OnDownloadImageTask(imgPhoto4).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        } else if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("5")) {
                            new OnDownloadImageTask(imgPhoto5).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        } else if (mPhotoInfoAdapter.getItem(i).getPhotoOrder().equals("6")) {
                            new OnDownloadImageTask(imgPhoto6).execute(mPhotoInfoAdapter.getItem(i).getThumbnailURL());
                        }
                    }

                } else if (mPhotoList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mPhotoList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Minimal background runner: execute stores the arguments, calls onPreExecute on the caller's
     * thread, then starts a new Thread that runs doInBackground. The result is then delivered to
     * onPostExecute on the main thread through a Handler bound to the main Looper.
     */
    private abstract static class ThreadTask<T1, T2> implements Runnable {
        /**
         * Message code sent to mResultHandler when the background work ends; the handler ignores
         * its value.
         */
        public final int WORK_DONE = 0;

        T1[] mArgument;
        T2 mResult;

        /**
         * Bound to the main Looper when the task is created, so onPostExecute runs on the UI
         * thread whichever thread called execute.
         */
        Handler mResultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                onPostExecute(mResult);
            }
        };

        /**
         * Each call starts a new thread; the instances here are created fresh per call.
         */
        @SuppressWarnings("unchecked")
        public final void execute(T1... aParam) {
            mArgument = aParam;
            onPreExecute();
            new Thread(this).start();
        }

        protected abstract void onPreExecute();
        protected abstract T2 doInBackground(T1... args);
        protected abstract void onPostExecute(T2 result);

        @Override
        public void run() {
            // mResult is written on the worker thread before the message is sent, so the handler
            // reads the finished value.
            mResult = doInBackground(mArgument);
            mResultHandler.sendEmptyMessage(WORK_DONE);
        }
    }

    /**
     * Fetches the sites for the user's phone number, fills the spinner with a placeholder first,
     * and selects the entry matching mSiteID.
     */
    @SuppressLint("StaticFieldLeak")
    public class SiteListTask extends ThreadTask<String, Boolean>{
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... aParam) {
            // Stored in a fragment field, so onPostExecute reads the list this task fetched.
            mSiteList = new apiSiteList(context, aParam);
            return mSiteList.httpRequest();
        }

        @Override
        protected void onPostExecute(Boolean aResult) {
            if (!isAdded()) return;
            if (aResult) {
                // The static lists are cleared only after a successful request; a failed request
                // leaves the previous entries.
                spinnerSiteID.clear();
                spinnerSiteName.clear();

                mSiteList.parserJSON();

                if (mSiteList.getResultCode().equals("OK")) {
                    // Placeholder at index 0 with an empty ID, which doPhotoSave treats as no site
                    // chosen.
                    spinnerSiteID.add("");
                    spinnerSiteName.add("선택안함");
                    int position = 0;

                    List<Map<String, Object>> results = mSiteList.getListItem();

                    for (int i = 0; i < results.size(); i++) {
                        // The +1 skips the placeholder: a match with the third result (i = 2)
                        // selects spinner position 3.
                        if (mSiteID.equals(results.get(i).get("idSWG_SITEMST").toString()))
                            position = i + 1;

                        spinnerSiteID.add(results.get(i).get("idSWG_SITEMST").toString());
                        spinnerSiteName.add(results.get(i).get("ST_SITE_NM").toString());
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerSiteName);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSite.setAdapter(spinnerAdapter);

                    // Without a match position stays 0, the placeholder.
                    spinnerSite.setSelection(position);

                    // Sets mSiteID to the selected entry's ID, which is the empty placeholder ID
                    // when nothing matched.
                    mSiteID = spinnerSiteID.get(position);
                } else if (mSiteList.getResultCode().equals("NOK")) {
                    Toast.makeText(context, mSiteList.getResultReason(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
