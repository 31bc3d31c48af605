/*
 * Shows one image full screen from the "url" extra using Universal Image Loader. When the "type"
 * extra is "doctor", a menu lets the user replace the doctor's icon from the gallery (request 3)
 * or the camera (request 4). Either path can go through the system crop action (request 2).
 * onActivityResult resolves the chosen image to a file, compresses it if it is 2 MiB or larger,
 * and hands it to posticon for upload. A successful upload clears the old icon from the image
 * caches and calls getDoctorInfor, which reloads the doctor and shows the new icon. Camera output
 * and crop output are both written to the single temp URI mImageUri.
 */
package com.sollavan.bandle.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.mainpage.DoctorDTO;
import com.sollavan.bandle.mainpage.SDoctor;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.BottomMenu;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.FileUtils;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BigPic extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigpic);
        init();
    }


    private BandleTitleView view_title;
    private ImageView imageView;
    private DisplayImageOptions options;
    /**
     * Holds the image file to upload. When the original is too large, it is replaced by a
     * compressed copy.
     */
    private File file;
    private String filename;
    /**
     * Parsed from the "json" extra in init and replaced by each successful getDoctorInfor.
     * posticon sends its current value with the upload.
     */
    private DoctorDTO doctorDTO;
    private SDoctor doctor;
    /**
     * Built once in init from filename. Camera capture and crop both write to this URI, so a crop
     * of a camera photo overwrites the photo itself.
     */
    private Uri mImageUri;
    private BottomMenu bottomMenu;
    private Dialg_exit dialg_exit;
    private Dialg_exit dialg_exit2;
    /**
     * Holds the latest gallery result, because the crop dialog's listeners are created once and
     * must read the current pick, not the first one.
     */
    private Intent initent_data;

    /**
     * Asks the system crop action for an outputX by outputY JPEG written to mImageUri. Because
     * "return-data" is false, the result intent carries no bitmap, and the image is read back from
     * that file when requestCode comes back.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Despite the name, this opens the image picker on external media rather than the camera. Its
     * result comes back as request 3.
     */
    public void startcamer() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 3);
    }

    /**
     * The full-size photo is written to mImageUri. Request 4 later reads it from there, not from
     * the result intent.
     */
    public void takephotos() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                mImageUri);

        startActivityForResult(intent, 4);
    }

    /**
     * Shows progress and posts the file together with the current doctorDTO, serialized as the
     * "doctorDtoJson" field. On success, progress stays up until getDoctorInfor finishes. On
     * error, it is dismissed here and a failure toast is shown.
     */
    public void posticon(File file) {
        showProgress("", "");
        Map<String, String> map = new HashMap<>();
        map.put("doctorDtoJson", JSON.toJSONString(doctorDTO));
        HttpHelper.postFile(BigPic.this, "203.0.113.10/app/updateDoctorDetail.do", file, map, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("text", "icon sc:" + response);
                // The old icon URL is removed from the memory and disk caches so that the next
                // displayImage downloads the image again instead of showing the cached old
                // picture.
                ImageLoader.getInstance()
                        .getMemoryCache().remove(doctor.getIcon());
                MemoryCacheUtils.removeFromCache(doctor.getIcon(), ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache(doctor.getIcon(), ImageLoader.getInstance().getDiskCache());
                getDoctorInfor();
            }

            @Override
            public void onError(String error) {
                Log.i("text", "icon:" + error);
                dismissProgress();
                showToast("修改失败！");

            }
        });
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, capture or crop does nothing.
     * Request 2 (crop) uploads mImageUri directly. Requests 3 and 4 first ask whether to crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("text", "main" + requestCode);
        if (resultCode == RESULT_OK) {
            // 从相册选择图片后调用
            if (requestCode == 3) {
                initent_data = data;
                // The dialog is built only on the first gallery result and reused afterwards. Its
                // listeners read initent_data, so they see the newest pick.
                if (dialg_exit2 == null)
                    dialg_exit2 = new Dialg_exit(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialg_exit2.dismiss();
                            cropImageUri(initent_data.getData(), 1024, 1024, 2);
                        }
                    }, "您需要裁剪吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialg_exit2.dismiss();
                            Uri originalUri = initent_data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // Looks up the real file path behind the picked content URI through
                            // the MediaStore DATA column.
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String path = cursor.getString(column_index);
                            Log.e("text", "path:" + path);
                            file = new File(path);
                            Log.e("text", "filelength:" + file.length() / 1024);
                            // 2097152 is 2 × 1024 × 1024 bytes. A 3,000,000-byte image is
                            // compressed into a new "tep/" file named with the current time in
                            // milliseconds, while a 2,000,000-byte image is uploaded unchanged.
                            if (file.length() >= 2097152) {
                                Toast.makeText(mContext, "图片太大,正在压缩", Toast.LENGTH_LONG).show();
                                file = FileUtils.compressImage("tep/" + new Date().getTime() + ".jpg", BitmapFactory.decodeFile(file.getPath()), mContext);
                            }
                            posticon(file);

                        }
                    });
                dialg_exit2.show();
            } else if (requestCode == 2) {
                Log.e("text", mImageUri.getPath() + "oooooo");
                file = new File(mImageUri.getPath());
                Log.e("text", String.valueOf(mImageUri.getPath()));
                posticon(file);
            }
            // The camera result uses the photo already saved at mImageUri, so the returned data
            // intent is not read.
            if (requestCode == 4) {
                if (dialg_exit == null)
                    dialg_exit = new Dialg_exit(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialg_exit.dismiss();
                            cropImageUri(mImageUri, 1024, 1024, 2);
                        }
                    }, "您需要裁剪吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialg_exit.dismiss();
                            file = new File(mImageUri.getPath());
                            // This applies the same 2 MiB limit as the gallery path, using the
                            // camera photo's file size.
                            if (file.length() >= 2097152) {
                                Toast.makeText(mContext, "图片太大,正在压缩", Toast.LENGTH_LONG).show();
                                file = FileUtils.compressImage("tep/" + new Date().getTime() + ".jpg", BitmapFactory.decodeFile(file.getPath()), mContext);
                            }
                            posticon(file);

                        }
                    });
                dialg_exit.show();
            }
        }
    }

    /**
     * Posts the clinic id stored in shared preferences as "id". A non-empty response replaces
     * doctorDTO and doctor and then displays the doctor's icon. Both outcomes dismiss the progress
     * shown by posticon.
     */
    public void getDoctorInfor() {
        Map<String, String> map = new HashMap<>();
        map.put("id", ShareprefessUtill.getCickid(mContext));
        HttpHelper.post(mContext, map, "203.0.113.10/app/showDoctorDetail.do", new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                if (!TextUtils.isEmpty(response)) {
                    doctorDTO = JSON.parseObject(response, DoctorDTO.class);
                    doctor = doctorDTO.getDoctor();
                    if (doctor != null) {
                        ImageLoader.getInstance()
                                .displayImage(doctor.getIcon(), imageView, options);
                    }
                }
            }

            @Override
            public void onError(String error) {
                Log.i("text", error);
                dismissProgress();
                showToast("获取医生信息失败!");
            }
        });
    }

    private void init() {
        filename = "temp/" + "imageicon.jpg";
        mImageUri = FileUtils.getTempFileUri(filename, mContext);
        // Shows the loading drawable while loading, for an empty URI and on failure. It caches in
        // memory and on disk, and decodes as RGB_565, which uses 2 bytes per pixel instead of 4
        // for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.loading)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.loading)
                // 设置图片在下载期间显示的图片，设置下载的图片是否缓存在内存中
                .showImageOnLoading(R.drawable.loading).cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 设置图片以如何的编码方式显示
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        view_title = (BandleTitleView) findViewById(R.id.view_title);
        imageView = (ImageView) findViewById(R.id.iv_bigpic);
        // The title text is changed only when a non-empty "name" extra is supplied.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
            view_title.setcentertext(getIntent().getStringExtra("name"));
        }
        view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
        view_title.setleftOnclickliner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the "doctor" type gets the edit menu and the parsed DTO. Any other type just views
        // the image.
        if ("doctor".equals(getIntent().getStringExtra("type"))) {
            doctorDTO = JSON.parseObject(getIntent().getStringExtra("json"), DoctorDTO.class);
            doctor = doctorDTO.getDoctor();
            view_title.setrightpic(getResources().getDrawable(R.drawable.icon_more));
            view_title.setRightOnclickliner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom menu is created on the first tap and reused afterwards.
                    if (bottomMenu == null) {
                        bottomMenu = new BottomMenu(mContext);
                        bottomMenu.addButton("相册", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomMenu.dismiss();
                                startcamer();
                            }
                        });
                        bottomMenu.addButton("拍照", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomMenu.dismiss();
                                takephotos();

                            }

                        });
                    }
                    bottomMenu.showAtLocation(imageView, Gravity.BOTTOM, 0, 0);
                }
            });
        }
        // The first image always comes from the "url" extra. After an upload, getDoctorInfor
        // replaces it with the doctor's icon.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imageView, options);
    }
}
