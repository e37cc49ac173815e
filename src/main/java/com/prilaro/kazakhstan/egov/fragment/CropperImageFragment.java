/*
 * Lets the user crop a picture stored at a file path, then passes the result back to the fragment
 * that opened the screen. The arguments carry the path and a request code. After the first layout,
 * a background task decodes the file, rewrites it upright using its EXIF orientation, and scales
 * it to fit the screen. It then shows the picture in the cropper and saves the scaled copy back to
 * the same path. Accepting saves the crop over that same file, calls SendPictureHandler on the
 * target fragment and closes the screen; rejecting only closes it. The ViewSwitcher shows the
 * preloader until loading ends, and onStop and onStart cancel and restart a load that has not yet
 * finished.
 */
package com.prilaro.kazakhstan.egov.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.edmodo.cropper.CropImageView;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.application.MGovApplication;
import com.prilaro.kazakhstan.egov.components.ButtonLoginWithLoader;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.personal_dossie.UserDetailsFragmentV2;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperImageFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * The argument keys are prefixed with the package name and are read back in onCreateView.
	 */
	private static final String EXTRA_FILE_ABSOLUTE_PATH = MGovApplication.PACKAGE_NAME + ".extra.FILE_ABSOLUTE_PATH";
	private static final String EXTRA_REQUEST_CODE = MGovApplication.PACKAGE_NAME + ".extra.REQUEST_CODE";
	
	/**
	 * View switcher
	 * index 0 - preloader view
	 * index 1 - cropper view
	 */
	private ViewSwitcher mViewSwitcher;
	
	private CropImageView mCropImageView;
	private String mFileAbsolutePath;
	private String mRequestCode;
	/**
	 * This stays null until the first layout starts a load, so onStart does not start a second
	 * load on the first start.
	 */
	private PictureLoaderAsyncTask mPictureLoaderAsyncTask;
	
	/**
	 * The target fragment implements this. It gets the path of the file that now holds the crop,
	 * plus the request code passed to newInstance.
	 */
	public interface SendPictureHandler
	{
		public void sendPictureCallback(String filePath, String requestCode);
	}
	
	/**
	 * Creates fragment instance
	 * @param fileAbsolutePath
	 * @param requestCode
	 * @param parentFragment
	 * @return
	 */
	public static CropperImageFragment newInstance(String fileAbsolutePath, String requestCode, UserDetailsFragmentV2 parentFragment)
	{
		CropperImageFragment fragment = new CropperImageFragment();
		// The parent is kept as the target fragment, which the fragment manager restores after
		// recreation, and receives the accepted crop through SendPictureHandler.
		fragment.setTargetFragment(parentFragment, 0);

		Bundle extras = new Bundle();
		extras.putString(EXTRA_FILE_ABSOLUTE_PATH, fileAbsolutePath);
		extras.putString(EXTRA_REQUEST_CODE, requestCode);
		
		fragment.setArguments(extras);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_cropper_image, container, false);
		
		Bundle bundle = getArguments();
		// This expects the arguments set by newInstance; the path is reused for every later read
		// and write.
		mFileAbsolutePath = bundle.getString(EXTRA_FILE_ABSOLUTE_PATH);
		mRequestCode = bundle.getString(EXTRA_REQUEST_CODE);
		
		mCropImageView = (CropImageView) rootView.findViewById(R.id.image_cropper_view);
		mCropImageView.setOnTouchListener(this);
		
		mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
		
		ButtonLoginWithLoader acceptButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.crop_accepted_button);
		acceptButton.setOnClickListener(this);
		
		ButtonLoginWithLoader rejectButton = (ButtonLoginWithLoader) rootView.findViewById(R.id.crop_rejected_button);
		rejectButton.setOnClickListener(this);
		
		// after view is drawn to proper scale 
		ViewTreeObserver observer = mCropImageView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				// load picture into view
				mPictureLoaderAsyncTask = new PictureLoaderAsyncTask();
				mPictureLoaderAsyncTask.execute(mFileAbsolutePath);
				
				// remove listener if necessary
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
				{
					// Unregistering after the first call keeps later layout passes from starting
					// more loads.
					mCropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else 
				{
					mCropImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A load that onStop cancelled before the picture was shown starts again.
		if(mPictureLoaderAsyncTask != null && mViewSwitcher.getDisplayedChild() == 0)
		{
			// A cancelled AsyncTask cannot run again, so a new one is made.
			mPictureLoaderAsyncTask = new PictureLoaderAsyncTask();
			mPictureLoaderAsyncTask.execute(mFileAbsolutePath);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Cancels loading when the fragment stops; onStart starts it again while the picture is
		// not shown.
		if(mPictureLoaderAsyncTask != null) mPictureLoaderAsyncTask.cancel(true);
	}
	
	/**
	 * Load bitmap from file and resize for targeting view
	 * @param fileAbsolutePath
	 * @param resultWidth
	 * @param resultHeight
	 * @return
	 */
	private Bitmap setResizedBitmap(String fileAbsolutePath, int resultWidth, int resultHeight)
	{
		// load bitmap 
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap rawBitmap = BitmapFactory.decodeFile(fileAbsolutePath, bitmapOptions);
        // An unreadable file has no picture to show; adaptPictureRotation has reported it.
        if (rawBitmap == null) return null;
        
        int bitmapWidth = rawBitmap.getWidth();
        int bitmapHeight = rawBitmap.getHeight();
        
        // calculate ratios
        float widthRatio = (float) resultWidth / bitmapWidth;
        float heightRatio = (float) resultHeight / bitmapHeight;
        // The smaller ratio keeps the aspect ratio and fits both sides. For example, 3000x4000 on
        // a 1080x1920 screen gives 0.36 against 0.48, so the picture becomes 1080x1440. Pictures
        // smaller than the screen get a ratio above 1 and are enlarged.
        float scaleRatio = widthRatio <= heightRatio ? widthRatio : heightRatio;
        
        // re-create bitmap
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        Bitmap scaledBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        
        // dispose previously loaded bitmap 
        disposeBitmap(rawBitmap);
        
        return scaledBitmap;
	}
	
	/**
	 * Fix photo orientation 
	 * @param fileAbsolutePath
	 */
	private void adaptPictureRotation(String fileAbsolutePath)
	{
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    bitmapOptions.inJustDecodeBounds = false;
	    // RGB_565 uses half the memory of ARGB_8888 but has no alpha, so the file rewritten below
	    // loses any transparency.
	    bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    bitmapOptions.inDither = true;
	    
	    // Null when the file is missing or cannot be decoded; no rotation or save happens then.
	    Bitmap rawBitmap = BitmapFactory.decodeFile(fileAbsolutePath, bitmapOptions);
	    if(rawBitmap == null)
	    {
	    	// This runs in doInBackground, so the dialog is shown from the main thread.
	    	mViewSwitcher.post(new Runnable() {
	    		@Override
	    		public void run()
	    		{
	    			GlobalUtils.showErrorDialog(getString(R.string.personal_dossier_corrupted_file), getActivity(),
	    					new CustomDialog.OnCloseClickListener() {
	    						@Override
	    						public void onClick(CustomDialog dialog)
	    						{
	    							// Closes the crop screen because a corrupted file has nothing
	    							// to crop.
	    							closeFragment();
	    							dialog.dismiss();
	    						}
	    					});
	    		}
	    	});
	    	return;
	    }
	    
	    // Gets the input object itself back when no orientation change applies; the second
	    // disposeBitmap then finds it already recycled and skips it.
	    Bitmap rotatedBitmap = setPictureOrientation(fileAbsolutePath, rawBitmap);
	    saveBitmapInFile(fileAbsolutePath, rotatedBitmap);
	    
	    // dispose bitmaps 
	    disposeBitmap(rawBitmap);
	    disposeBitmap(rotatedBitmap);
	}

	/**
	 * Set correct orientation by EXIF header
	 * 
	 * @param fileAbsolutePath
	 * @param rawBitmap
	 * @return
	 */
	private Bitmap setPictureOrientation(String fileAbsolutePath, Bitmap rawBitmap) 
	{
		Matrix matrix = new Matrix();
	    try
	    {
	    	// A missing tag makes parseInt fail; the catch below leaves the matrix as identity, so
	    	// the bitmap passes through createBitmap unrotated.
	    	String orientString = new ExifInterface(fileAbsolutePath).getAttribute(ExifInterface.TAG_ORIENTATION);
	        int orientation = Integer.parseInt(orientString);
	        switch (orientation) 
		        {
		            case ExifInterface.ORIENTATION_ROTATE_90: 
		            	{
		            		matrix.setRotate(90); 
		            		break; 
		            	}
		            case ExifInterface.ORIENTATION_ROTATE_180: 
		            	{
		            		matrix.setRotate(180); 
		            		break; 
		            	}
		            case ExifInterface.ORIENTATION_ROTATE_270: 
		            	{
		            		// -90 degrees is the same as a 270-degree clockwise turn.
		            		matrix.setRotate(-90); 
		            		break; 
		            	}
		            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: 
            		{
	            		// Mirrors left to right without rotating.
	            		matrix.setScale(-1, 1);
	            		break; 
            		}
		            case ExifInterface.ORIENTATION_TRANSPOSE:
	            	{
	            		matrix.setRotate(90);
	            		matrix.postScale(-1, 1);
	            		break;
	            	}
		            case ExifInterface.ORIENTATION_TRANSVERSE:
	            	{
		            	matrix.setRotate(-90);
		            	matrix.postScale(-1, 1);
		            	break;
	            	}
		            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
	            	{
		            	// A 180-degree turn followed by a left-right mirror gives a top-bottom
		            	// mirror.
		            	matrix.setRotate(180);
		            	matrix.postScale(-1, 1);
		            	break;
	            	}
		            default:
		                // ORIENTATION_NORMAL and any unknown value leave the picture as decoded.
		                return rawBitmap;
	
	            }
	    		
	    } catch (IOException e) { 
	    	e.printStackTrace(); 
	    } catch (Exception e) { 
	    	e.printStackTrace(); 
	    }
	    
	    rawBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
	    return rawBitmap;
	}
	
	/**
	 * Dispose given bitmap
	 * @param picture
	 */
	private void disposeBitmap(Bitmap picture)
    {
    	// Skipping null or already recycled bitmaps lets callers pass the same bitmap twice.
    	if (picture != null && !picture.isRecycled()) 
		{
    		picture.recycle();
		}
    }
	
	/**
     * Performs saving given bitmap into given file absolute path 
     * @param fileAbsolutePath
     * @param pictureBitmap
     */
    private void saveBitmapInFile(String fileAbsolutePath, Bitmap pictureBitmap)
    {
    	FileOutputStream pictureFile = null;
    	try 
    	{
    		// Opened without append, so the old file content is replaced.
    		pictureFile = new FileOutputStream(fileAbsolutePath, false);
			// PNG is lossless, so the quality value of 85 has no effect on the output.
			pictureBitmap.compress(Bitmap.CompressFormat.PNG, 85, pictureFile);
			pictureFile.flush();
        	pictureFile.close();
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
    
    private void closeFragment()
    {
    	// Pops the back stack and also removes this fragment in its own transaction, so the screen
    	// closes even if it was added without a back stack entry.
    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack();
        transaction.remove(CropperImageFragment.this);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		transaction.commit();
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.crop_accepted_button:
			{
				// The target fragment must implement SendPictureHandler, or this cast throws.
				SendPictureHandler callbackObject = (SendPictureHandler) getTargetFragment();
				Bitmap croppedImage = mCropImageView.getCroppedImage();
				// The crop is written before the callback, so the handler reads the cropped
				// picture from the same path.
				saveBitmapInFile(mFileAbsolutePath, croppedImage);
				disposeBitmap(croppedImage);
				callbackObject.sendPictureCallback(mFileAbsolutePath, mRequestCode);
				
				closeFragment();
					
				break;
			}
			
			case R.id.crop_rejected_button: 
			{
				closeFragment();
				break;
			}
		}
	}
	
	/**
	 * doInBackground input params: path to file string 
	 * doInBackground output params: bitmap to set into imageView
	 */
	private class PictureLoaderAsyncTask extends AsyncTask<String, Void, Bitmap>
	{
		/**
		 * Kept so onPostExecute writes the scaled picture back to the file it came from.
		 */
		private String mFullPath;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mViewSwitcher.setDisplayedChild(0);	
		}
		
		@Override
		protected Bitmap doInBackground(String... params)
		{
			mFullPath = params[0];

			WindowManager screenObject = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = screenObject.getDefaultDisplay();
			Point wh = new Point();
			// The screen size in pixels sets the bounds the picture is scaled to fit.
			display.getSize(wh);
				
			// Rotating first means scaling sees the upright size; a portrait photo stored sideways
			// with ROTATE_90 is fitted as tall, not wide.
			adaptPictureRotation(mFullPath);
			Bitmap resizedPicture = setResizedBitmap(mFullPath, wh.x, wh.y);
			return resizedPicture;
				
		}
			
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if(bitmap != null)
			{
				mCropImageView.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCropImageView.getLayoutParams();
				// Sizing the view to the bitmap makes the crop frame cover exactly the picture.
				params.height = bitmap.getHeight();
				params.width = bitmap.getWidth();
				mCropImageView.setLayoutParams(params);
				// From here the file holds the screen-sized version, so the crop is taken from
				// that resolution.
				saveBitmapInFile(mFullPath, bitmap);
			}
			
			// The cropper is shown even when decoding failed; in that case the error dialog closes
			// the fragment.
			mViewSwitcher.setDisplayedChild(1);
			
		}
	}

	
}
