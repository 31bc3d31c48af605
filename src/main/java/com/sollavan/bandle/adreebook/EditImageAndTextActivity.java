/*
 * Lets the user edit a text and a grid of images, then hands both back to the calling screen as
 * its result. The launching intent supplies the starting text and two JSON arrays: the images, and
 * the ids already marked for deletion. The same intent goes back with the edited text and both
 * arrays serialized again. Images come from the gallery (request 3) or the camera (request 4), can
 * pass through a crop (request 2) that writes to the shared mImageUri, and files of 2 MB or more
 * are compressed before being added. Long-pressing an image removes it and records its id when it
 * has one.
 */
package com.sollavan.bandle.adreebook;

import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.BottomMenu;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class EditImageAndTextActivity extends BaseActivity{
	private BandleTitleView view_title;
	private EditText editText;
	private ImageView imageView;
	private GridView gv;
	private List<BingliString> list;
	private GVAdapter adapter;
	private BottomMenu bottomMenu;
	private File file;
	/**
	 * Holds the latest gallery result, so the reused dialg_exit2 listeners read the current pick
	 * and not the one seen when that dialog was built.
	 */
	private Intent initent_data;
	private Dialg_exit dialg_exit,dialg_exit3;
	private Dialg_exit dialg_exit2;
	private String  filename;
	/**
	 * Target of the camera capture and of the crop. startcamer and takephotos set it again before
	 * each launch, and it is read back when request 2 or 4 returns.
	 */
	private Uri mImageUri;
	/**
	 * Ids of removed images that had an id. It starts from the list_delate extra and is returned
	 * to the caller.
	 */
	private List<String> list_delate;
	private int  deletePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editimagetext);
		init();
	}
	private void init() {
		view_title=(BandleTitleView) findViewById(R.id.view_title);
		view_title.setrighttext("完成");
		view_title.setRightOnclickliner(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its other extras go back too. The edited text
				// goes out as content, while list and list_delate go out as JSON arrays again.
				Intent data=EditImageAndTextActivity.this.getIntent();
				data.putExtra("content", editText.getText().toString());
				data.putExtra("list", JSON.toJSONString(list));
				data.putExtra("list_delate", JSON.toJSONString(list_delate));
				EditImageAndTextActivity.this.setResult(RESULT_OK,data);
				EditImageAndTextActivity.this.finish();
			}
		});
		editText = (EditText) findViewById(R.id.et);
		imageView = (ImageView) findViewById(R.id.iv);
		gv = (GridView) findViewById(R.id.gv);
		// Both arrays arrive as JSON strings; later removals and additions change these parsed
		// lists directly.
		list_delate=JSON.parseArray(getIntent().getStringExtra("list_delate"), String.class);
		list=JSON.parseArray(getIntent().getStringExtra("list"), BingliString.class);
		editText.setText(getIntent().getStringExtra("text"));
		adapter=new GVAdapter(mContext, list);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(mContext,BigPic.class);
				intent.putExtra("url",list.get(position).getImage());
				mContext.startActivity(intent);
			}
		});{
			
		gv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("RG", "ggggggggggg");
				// Kept in a field because dialg_exit3 is built only once. Its listener reads deletePosition
				// when clicked, not the position from the first long press.
				deletePosition=position;
				if (dialg_exit3==null) {
					dialg_exit3 =new Dialg_exit(mContext,new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit3.dismiss();
							// Only items that already have an id are recorded for deletion; images
							// added in this session get no id here and are just dropped from the
							// list.
							if (!TextUtils.isEmpty(list.get(deletePosition).getId())) {
								list_delate.add(list.get(deletePosition).getId());
							}
							
							list.remove(deletePosition);
							adapter.notifyDataSetChanged();
							
						}
					},"您确定要删除这张图片吗？",new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit3.dismiss();
							
						}
					});
				}
				dialg_exit3.show();
				return true;
			}
		});
		}
		
		//添加图片
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once and reused; the first button opens the gallery through startcamer and
				// the second opens the camera through takephotos.
				if (bottomMenu==null) {
					bottomMenu=new BottomMenu(mContext);
					 bottomMenu.addButton("相册",new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								bottomMenu.dismiss();
								startcamer();
							}
						});
					 bottomMenu.addButton("拍照",new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bottomMenu.dismiss();
							takephotos();
						}
					});
				}
				// Closes the soft keyboard before the menu appears at the bottom of the screen.
				HideKeyboard(imageView);
				bottomMenu.showAtLocation(imageView, Gravity.BOTTOM, 0, 0);
			}
		});
	}
	/**
	 * 开启相册
	 */
	public void startcamer(){
		Date date=new Date();
		//文件路径
		 filename="temp/"+date.getTime()+".jpg";
		//生成文件的uri
		 mImageUri = FileUtils.getTempFileUri(filename,mContext);
		Intent intent =new Intent(Intent.ACTION_PICK,null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		// The pick returns to onActivityResult as request 3.
		startActivityForResult(intent,3);
	}
	public void takephotos(){
		Date date=new Date();
		//文件路径
		filename="temp/"+date.getTime()+".jpg";
		//生成文件的uri
		mImageUri = FileUtils.getTempFileUri(filename,mContext);
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to mImageUri, and request 4 reads it back from that
		// path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(intent,4);
	}
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks the system crop activity for an outputX by outputY JPEG, 1024 by 1024 from both
		// callers, written to mImageUri instead of returned as data. The result comes back under
		// requestCode, which is 2 at both calls.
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("text","main"+requestCode);
		// Cancelled or failed results are ignored, so nothing is added.
		if (resultCode == RESULT_OK) {
			//相册
			if (requestCode==3) {
				initent_data=data;
				// Built once; its first button crops the picked image and its second adds the
				// image uncropped.
				if (dialg_exit2==null) {
					dialg_exit2=new Dialg_exit(mContext,new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit2.dismiss();
							cropImageUri(initent_data.getData(), 1024, 1024,2);
							
						}
					},"您需要裁剪吗？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit2.dismiss();
							Uri originalUri = initent_data.getData();
							// Resolves the picked content URI to a file path by reading the DATA
							// column from the first row of the query.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = managedQuery(originalUri, proj, null,
									null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							Log.e("text", "path:" + path);
							file = new File(path);
							Log.e("text", "filelength:" + file.length() / 1024);
							// 2 * 1024 * 1024 = 2,097,152 bytes. At or above that the image is
							// decoded and replaced by a compressed copy under a new timestamp
							// name.
							if (file.length() >= 2 * 1024 * 1024) {
								Toast.makeText(mContext, "图片太大,正在压缩", Toast.LENGTH_LONG)
										.show();
								Bitmap bitmap_yasuo = BitmapFactory.decodeFile(file
										.getPath());
								file = FileUtils.compressImage(
										"tep/" + new Date().getTime() + ".jpg",
										bitmap_yasuo, mContext);
							}
							BingliString  bingliString=new BingliString();
							bingliString.setPath(file.getPath());
							bingliString.setImage("file://"+file.getPath());
							bingliString.setTitle(getIntent().getStringExtra("title"));
							bingliString.setDescripetion(getIntent().getStringExtra("descripetion"));
							
							list.add(bingliString);
							adapter.notifyDataSetChanged();
						}
					});
				}
				dialg_exit2.show();
				
			}else {
				//裁剪
				if(requestCode==2){
					 //返回裁剪后的数据
					Log.e("text", mImageUri.getPath()+"oooooo");
					// The crop wrote its output to mImageUri, so the added file is that path and
					// not anything in data.
					file=new File(mImageUri.getPath());
					Log.e("text", mImageUri.getPath());
					BingliString  bingliString=new BingliString();
					bingliString.setPath(file.getPath());
					bingliString.setTitle(getIntent().getStringExtra("title"));
					bingliString.setDescripetion(getIntent().getStringExtra("descripetion"));
					bingliString.setImage("file://"+file.getPath());
					list.add(bingliString);
					adapter.notifyDataSetChanged();
				}
				//照相结束
				if (requestCode==4) {
					// Same reuse pattern as dialg_exit2, but both buttons work from mImageUri,
					// where the camera saved the photo.
					if (dialg_exit==null) {
						dialg_exit=new Dialg_exit(mContext,new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit.dismiss();
								cropImageUri(mImageUri, 1024, 1024,2);
								
							}
						},"您需要裁剪吗？", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit.dismiss();
								file=new File(mImageUri.getPath());
								// Same 2,097,152-byte limit as the gallery path; a larger photo is
								// replaced by its compressed copy.
								if (file.length()>=2*1024*1024) {
									Toast.makeText(mContext,"图片太大,正在压缩", Toast.LENGTH_LONG).show();
									Bitmap bitmap_yasuo=BitmapFactory.decodeFile(file.getPath());
									 file=FileUtils.compressImage("tep/"+new Date().getTime()+".jpg", bitmap_yasuo, mContext);
								}
								BingliString  bingliString=new BingliString();
								bingliString.setPath(file.getPath());
								bingliString.setTitle(getIntent().getStringExtra("title"));
								bingliString.setDescripetion(getIntent().getStringExtra("descripetion"));
								bingliString.setImage("file://"+file.getPath());
								list.add(bingliString);
								adapter.notifyDataSetChanged();
							}
						});
					}
					dialg_exit.show();
				}
			}
		}
	}
	/**
	 * Static, so it works from any view. It hides the keyboard only when the input method manager
	 * reports itself active.
	 */
	public static void  HideKeyboard(View v)   
	{   
	    InputMethodManager imm = ( InputMethodManager ) v.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );   
	    if ( imm.isActive( ) ) {   
	        imm.hideSoftInputFromWindow( v.getApplicationWindowToken( ) , 0 );   
	    }   

	}
}
