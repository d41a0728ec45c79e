/*
 * Lets the Unity game take a photo or pick one from the album, crops it to a 126 by 126 square and
 * saves it as a PNG that Unity then reads. onCreate starts the camera or the picker from the Mode
 * extra. onActivityResult handles each returning step by its request code: a camera or picker
 * result goes to StartPhotoZoom, which starts the crop activity, and the crop result goes to
 * SaveBitmap. SaveBitmap writes the file, sends a message to Unity and closes the activity.
 */
package com.DordeVan.qanda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;

public class GetPicture_V2 extends Activity	 
{	
	// 照片來源
		// 不拍照
		public static final int NONE 						= 0;
		// 拍照
		public static final int PHOTOHRAPH 					= 1;
		// 從相簿中挑選
		public static final int PHOTOZOOM 					= 2;
		// 對於拍照或從相簿中挑選的結果拿來裁剪
		public static final int PHOTORESOULT 				= 3;
		public static final String IMAGE_UNSPECIFIED 		= "image/*";
	
		public static final String DATA_URL 				= "/data/data/";
		/**
		 * Name of the camera output file in the external storage root; onCreate and
		 * onActivityResult each build the same path from it, so both must agree.
		 */
		public static final String CAMERA_TEMP_FILE_NAME 	= "temp.jpg";
		public static final String FILE_NAME 				= "image.png";
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			
			// Without a Mode extra the album picker is used. NONE and PHOTORESOULT match no case,
			// so nothing is started and the activity is not finished.
			int Mode					= getIntent().getIntExtra("Mode", PHOTOZOOM);
			
			switch(Mode)
			{
			case PHOTOHRAPH:
				Intent intent_Camera = new Intent("android.media.action.IMAGE_CAPTURE");
				// 拍照結果存到根目錄下的暫存檔
				intent_Camera.putExtra
				(
					MediaStore.EXTRA_OUTPUT, 
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CAMERA_TEMP_FILE_NAME))
				);
				
				// With EXTRA_OUTPUT set, the camera writes the photo to the file, so
				// onActivityResult finds it by path instead of in the returned Intent.
				startActivityForResult(intent_Camera, PHOTOHRAPH);
				break;
				
			case PHOTOZOOM:
				Intent intent_Album = new Intent(Intent.ACTION_GET_CONTENT);
				intent_Album.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent_Album, PHOTOZOOM);
				break;
			}
		}
		
		// 拍照／挑選／裁剪結束以後會返回的 Activity
		@Override
		protected void onActivityResult(int RequestCode, int ResultCode, Intent Data) 
		{	
			Log.v(MainClass.TAG, "onActivityResult, RequestCode : " + RequestCode + ", ResultCode : " + ResultCode);
			
			// 用戶操作沒有獲得任何資料
			if(ResultCode == NONE)
			{
				// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled camera,
				// picker or crop step ends here.
				Log.v(MainClass.TAG, "ResultCode is NONE");
				// Nothing was picked, so this activity closes and the game shows again.
				finish();
				return;
			}
			// 若確定有要使用該圖片，進行裁剪
			else
			{
				// 相機，檔案存儲路徑在根目錄下
				if(RequestCode == PHOTOHRAPH)
				{
					Log.v(MainClass.TAG, "拍照，設置檔案保存路徑在根目錄下");
					// 這裡設置檔案在根目錄下
					File picture = new File(Environment.getExternalStorageDirectory() + "/" + CAMERA_TEMP_FILE_NAME);
	                // The camera result goes to cropping from the saved temp file whether or not
	                // Data is null; the PHOTOZOOM and PHOTORESOULT checks below skip it.
	                StartPhotoZoom(Uri.fromFile(picture));
				}
				
				if(Data == null)
				{
					Log.v(MainClass.TAG, "Data is Null");
				}
				else
				{
					if(RequestCode == PHOTOZOOM)
					{
						Log.v(MainClass.TAG, "讀取相簿縮放圖片");
						StartPhotoZoom(Data.getData());
					}
					
					if(RequestCode == PHOTORESOULT)
					{
						try
						{
							Log.v(MainClass.TAG, "處理結果");
							Bundle bundle= Data.getExtras();
							if(bundle == null)
							{
								Log.v(MainClass.TAG, "Bundle is Null");
							}
							else
							{
								// The crop activity puts the cropped image in the "data" extra
								// because return-data was set. If that extra is missing, photo is
								// null, the next line throws, and the outer catch logs it as Error
								// 6.
								Bitmap photo = bundle.getParcelable("data");
								Log.v(MainClass.TAG, "圖寬 : " + photo.getWidth() + ", 圖高 : " + photo.getHeight());
								try
								{
									SaveBitmap(photo);
								}
								catch(IOException e)
								{
									Log.v(MainClass.TAG, "Error 1 : " + e.getMessage());
								}
							}
						}
						catch(Exception e)
						{
							Log.v(MainClass.TAG, "Error 6 : " + e.getMessage());
						}
					}
					
					super.onActivityResult(RequestCode, ResultCode, Data);
				}
			}
		}
		
		public void StartPhotoZoom(Uri uri)
		{
	        Log.v(MainClass.TAG, "StartPhotoZoom");
	        
	        try
	        {
	            // The bitmap is loaded only to log its size; a failure here does not stop the crop
	            // request below.
	            Bitmap bm					= MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
	            Log.v(MainClass.TAG, "選取的圖, 寬 : " + bm.getWidth() + ", 高 : " + bm.getHeight());
	        }
	        catch(IOException e)
	        {
	            Log.v(MainClass.TAG, "Error 7 : " + e.getMessage());
	        }
	        
	        try
	        {
		        // Asks for a 1:1 crop, scaled to 126 by 126 and returned inline, which comes back
		        // to onActivityResult under PHOTORESOULT.
		        Intent intent			= new Intent("com.android.camera.action.CROP");
		        intent						.setDataAndType(uri, IMAGE_UNSPECIFIED);
		        intent						.putExtra("crop", "true");
		        // 決定圖片比例，intent.putExtra("aspectX", 1)、intent.putExtra("aspectY", 1)設定為 1:1 的正方型
		        // 若想自由設定裁切範圍與比例，可以拿掉這兩行
		        intent						.putExtra("aspectX", 1);
		        intent						.putExtra("aspectY", 1);
		        intent						.putExtra("outputX", 126);
		        intent						.putExtra("outputY", 126);
		        intent						.putExtra("return-data", true);
		        startActivityForResult(intent, PHOTORESOULT);
	        }
	        // 裝置可能並不支援裁剪的動作
	        catch(Exception e)
	        {
	            Log.v(MainClass.TAG, "Error 5-1 : " + e.getMessage());
	        }
			catch(IOError e)
	        {
	        	Log.v(MainClass.TAG, "Error 5-2 : " + e.getMessage());
	        }
	    }
		
		// 準備存檔到指定路徑
		public void SaveBitmap(Bitmap bitmap) throws IOException
		{
			FileOutputStream fOut 							= null;
			
			// Fixed path to the app's files folder on shared storage: for package p it is
			// /mnt/sdcard/Android/data/p/files.
			String path	 									= "/mnt/sdcard/Android/data/" + getApplicationContext().getPackageName() + "/files";
			Log.v(MainClass.TAG, "Path : " + path);
			try
			{
				File newDir 								= new File(path);
				if(!newDir.exists())
				{
					Log.v(MainClass.TAG, "路徑不存在，建立新路徑");
					newDir.mkdirs();
				}
				else
					Log.v(MainClass.TAG, "路徑存在");
				
				fOut 										= new FileOutputStream(path + "/" + FILE_NAME);
				
			}
			catch(FileNotFoundException e)
			{
				Log.v(MainClass.TAG, "Error 2 : " + e.getMessage());
				// Rethrown so onActivityResult logs it; the Unity message and finish below are
				// then skipped.
				throw e;
			}
			
			Log.v(MainClass.TAG, "將Bitmap存進指定路徑中，Unity再去相同的路徑讀取");
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try
			{
				fOut.flush();
			}
			catch (IOException e)
			{
				Log.v(MainClass.TAG, "Error 3 : " + e.getMessage());
			}
			try
			{
				fOut.close();
			}
			catch (IOException e)
			{
				Log.v(MainClass.TAG, "Error 4 : " + e.getMessage());
			}
			
			// Calls the messgae method on the Unity GameObject btn_AvatarFrame with an empty
			// argument. This runs after the stream is closed, so Unity reads the finished file.
			UnityPlayer.UnitySendMessage("btn_AvatarFrame", "messgae", "");
			finish();
		}
}
