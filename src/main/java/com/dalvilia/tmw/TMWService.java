/*
 * Android service that, once bound, lays a translucent overlay window over the screen holding a
 * RelativeLayout with one main text view, one image view and one extra text view per TextLayout.
 * onCreate builds the views and records the display size in portrait form; onBind reads the intent
 * extras, gives each TextLayout a view, builds the text drawables via createBitmapText and adds
 * the overlay; onUnbind removes it. Every text keeps a portrait and a landscape TMWBitmapText, and
 * onConfigurationChanged swaps which one is shown. Text setters apply their argument to the main
 * pair and the matching textPolicies entry to each TextLayout by index, so they need
 * createBitmapText to have run and textPolicies to be at least as long as textLayouts.
 */
package com.dalvilia.tmw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class TMWService extends Service {
	public static final int EVENT_CODE_STOP = 1;
	/**
	 * Key of the ArrayList<TMWTextPolicy> extra that onBind installs as textPolicies.
	 */
	public static final String TEXT_POLICY_EXTRA_KEY = "TMWTextPolicy";
	/**
	 * Key of a boolean extra; true makes the overlay window FLAG_SECURE.
	 */
	public static final String SCREEN_CAPTURE_EXTRA_KEY = "TMW_screenCapture";

	public static boolean threadRunning = false;

	boolean vmIsRunning;
	boolean isRunning = true;

	/**
	 * Matches the 0.1 alpha that onCreate gives ivText.
	 */
	private float mAlpha = 0.1f;
	/**
	 * 50 acts as the default: createBitmapText pushes the spacing to the drawables only when it
	 * differs from 50.
	 */
	private int mSpacing = 50;
	private float mSize = 0.3f;

	private String mText = "";
	private String mTextColor = "#FFFFFF";

	private int mTextAngle;
	private int mImageAngle;

	private RelativeLayout relativeLayout;
	private View root;

	/**
	 * Display size with x always the shorter side; onUnbind sets it to null.
	 */
	private Point p;
	WindowManager wm;
	/**
	 * Decides whether the portrait or landscape drawable is shown in every text view.
	 */
	private int currentScreenOrientation;
	
	private ImageView ivText = null;
	private ImageView ivImage = null;
	private TMWBitmapText btPortrait = null;
	private TMWBitmapText btLandScape = null;
	private boolean isTextBorder = true;

	/**
	 * Entry i is paired with textPolicies.get(i); onBind creates views only for entries present at
	 * bind time.
	 */
	public ArrayList<TextLayout> textLayouts = new ArrayList<TextLayout>();
	private ArrayList<TextLayoutInfo> textLayoutInfos = new ArrayList<TextLayoutInfo>();
	/**
	 * Replaced in onBind by the intent extra, which is null when that extra is absent.
	 */
	private ArrayList<TMWTextPolicy> textPolicies = new ArrayList<TMWTextPolicy>();

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Hands in-process clients the service itself so they can call the setters directly.
	 */
	public class LocalBinder extends Binder {
		TMWService getService() {
			return TMWService.this;
		}
	}

	/**
	 * One extra text view with its own portrait and landscape drawables.
	 */
	public class TextLayout{
		private ImageView ivText = null;
		private TMWBitmapText btPortrait = null;
		private TMWBitmapText btLandScape = null;
		public ImageView getIvText() {
			return ivText;
		}
		public void setIvText(ImageView ivText) {
			this.ivText = ivText;
		}
		public TMWBitmapText getBtPortrait() {
			return btPortrait;
		}
		public void setBtPortrait(TMWBitmapText btPortrait) {
			this.btPortrait = btPortrait;
		}
		public TMWBitmapText getBtLandScape() {
			return btLandScape;
		}
		public void setBtLandScape(TMWBitmapText btLandScape) {
			this.btLandScape = btLandScape;
		}		
	}
	
	public class TextLayoutInfo{
		private int x;
		private int y;
		private String text;
		
		public TextLayoutInfo(int x, int y, String text){
			this.x = x;
			this.y = y;
			this.text = text;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Builds the view tree but attaches nothing to the window; that happens in onBind.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("multiWatermark", "tmw service onCreate!!");
		
		
		
		relativeLayout = new RelativeLayout(this);
		ivImage = new ImageView(this);
		ivText = new ImageView(this);

		final RelativeLayout.LayoutParams pr1 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pr1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pr1.addRule(RelativeLayout.CENTER_IN_PARENT);

		final RelativeLayout.LayoutParams prTextView = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		prTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
		// ivText is added before ivImage, so the image draws above the text.
		relativeLayout.addView(ivText, prTextView);
		relativeLayout.addView(ivImage, pr1);

		root = relativeLayout;
		try{
			// View.setAlpha(float) is missing on old platforms; the fallback uses the 0–255 int
			// overload, 0.1 × 255 = 25.5, cast to 25.
			ivText.setAlpha(0.1f);
		}catch(NoSuchMethodError e){
			ivText.setAlpha((int) (0.1f * 255));
		}

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		p = new Point();
		try {
			// getSize is missing on old platforms, so the deprecated width/height getters fill p
			// instead.
			wm.getDefaultDisplay().getSize(p);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
			p.x = wm.getDefaultDisplay().getWidth();
			p.y = wm.getDefaultDisplay().getHeight();
		}
		// keep the point in portrait form (x is the shorter side)
		if (p.x > p.y) {

			// For example, a 1920×1080 landscape display is stored as x=1080, y=1920 and the
			// orientation recorded as landscape.
			int temp = p.x;
			p.x = p.y;
			p.y = temp;

			currentScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	
	/**
	 * Creates fresh portrait and landscape drawables for the main text from mText and for each
	 * TextLayout from its policy, then shows the one for the current orientation. Spacing is
	 * applied only when it is not the default 50.
	 */
	public void createBitmapText(Point p){
		Log.i("drqwtest", "service createBitmapText!!");
		btPortrait = new TMWBitmapText(getApplicationContext(), p, mText, 0,Configuration.ORIENTATION_PORTRAIT);
		btLandScape = new TMWBitmapText(getApplicationContext(), p, mText, 0, Configuration.ORIENTATION_LANDSCAPE);

		if (mSpacing != 50) {
			btPortrait.setTextSpacing(mSpacing);
			btLandScape.setTextSpacing(mSpacing);
		}

		if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			this.ivText.setImageDrawable(btPortrait);
		} else {
			this.ivText.setImageDrawable(btLandScape);
		}
		
		Log.w("drqwtest", "service TextLayout createBitmapText!!");
		
		// Reads textPolicies by the same index, so a null or shorter policy list throws here when
		// textLayouts is non-empty.
		for(int i=0;i<textLayouts.size();i++){
			TMWBitmapText btPortraitTemp = new TMWBitmapText(getApplicationContext(), p, textPolicies.get(i).getText(), 0,Configuration.ORIENTATION_PORTRAIT);
			TMWBitmapText btLandScapeTemp = new TMWBitmapText(getApplicationContext(), p, textPolicies.get(i).getText(), 0, Configuration.ORIENTATION_LANDSCAPE);
			if (textPolicies.get(i).getTextSpacing() != 50) {
				btPortraitTemp.setTextSpacing(textPolicies.get(i).getTextSpacing());
				btLandScapeTemp.setTextSpacing(textPolicies.get(i).getTextSpacing());
			}
			textLayouts.get(i).setBtPortrait(btPortraitTemp);
			textLayouts.get(i).setBtLandScape(btLandScapeTemp);
			if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				textLayouts.get(i).getIvText().setImageDrawable(btPortraitTemp);
			} else {
				textLayouts.get(i).getIvText().setImageDrawable(btLandScapeTemp);
			}
		}
	}

	WindowManager.LayoutParams params;

	/**
	 * From Android O, apps may only add TYPE_APPLICATION_OVERLAY windows, so older releases use
	 * TYPE_SYSTEM_OVERLAY instead. NOT_FOCUSABLE and NOT_TOUCHABLE let input pass through to the
	 * apps below, and TRANSLUCENT keeps the partial alpha visible. Any exception from addView, for
	 * example a refused window type, is only printed, leaving no overlay.
	 */
	public void screenCaptureAddView(boolean preventCapture) {
		try {
			if (preventCapture) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
									WindowManager.LayoutParams.FLAG_SECURE,
							PixelFormat.TRANSLUCENT);
				} else {
					params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
									WindowManager.LayoutParams.FLAG_SECURE,
							PixelFormat.TRANSLUCENT);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);
				} else {
					params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);
				}

			}
			// Adding root a second time while it is attached throws, and the catch below swallows
			// that.
			wm.addView(root, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageUri(String url) {
		InputStream in = null;
		try {
			if (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0) {
				ImageGetURL imageGetURL = new ImageGetURL();
				imageGetURL.execute(new URL(url));
			} else if (url.indexOf("assets/") >= 0) {
				String temp = url.replace("assets/", "");
				in = getAssets().open(temp);
			} else {
				File f = new File(url);
				in = new FileInputStream(f);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null here for the download case, which sets the image itself when the task finishes, or
		// when opening failed.
		if(in == null)
			return;
		
		try{
			BufferedInputStream bi = new BufferedInputStream(in);
			Bitmap myBitmap = BitmapFactory.decodeStream(bi);
			bi.close();
			in.close();
			// decodeStream returns null for undecodable data, which clears the image.
			ivImage.setImageBitmap(myBitmap);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The angle is stored even when setRotation is missing and the view stays unrotated.
	 */
	@SuppressLint("NewApi")
	public void setImageAngle(int mImageAngle) {
		this.mImageAngle = mImageAngle;
		try{
			ivImage.setRotation(mImageAngle);
		}catch(NoSuchMethodError e){
			e.printStackTrace();
		}
	}

	public int getImageAngle() {
		return mImageAngle;
	}

	/**
	 * The system calls onBind once for an equal intent and reuses the returned binder, so extras
	 * from later equal binds are not read. The order matters: views for each TextLayout must exist
	 * before createBitmapText assigns drawables to them, and both happen before the overlay is
	 * added.
	 */
	@SuppressLint("NewApi")
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("multiWatermark", "tmw service onBind!!");

		boolean preventCapture = intent.getBooleanExtra(
				TMWService.SCREEN_CAPTURE_EXTRA_KEY, false);
		ArrayList<TMWTextPolicy> tmp = (ArrayList<TMWTextPolicy>) intent
				.getSerializableExtra(TMWService.TEXT_POLICY_EXTRA_KEY);
		
		
		//Test
		ArrayList<TMWTextPolicy> tmp2 = new ArrayList<TMWTextPolicy>();
		TMWTextPolicy tp = new TMWTextPolicy(getApplicationContext());
		TMWTextPolicy tp2 = new TMWTextPolicy(getApplicationContext());
		TMWTextPolicy tp3 = new TMWTextPolicy(getApplicationContext());
		TMWTextPolicy tp4 = new TMWTextPolicy(getApplicationContext());
		tp.setPolicy(TMWDefine.TMW_POLICY_TEXT_POSITION, false, 5, null);
		tp2.setPolicy(TMWDefine.TMW_POLICY_TEXT_POSITION, false, 1, null);
		tp3.setPolicy(TMWDefine.TMW_POLICY_TEXT_POSITION, false, 7, null);
		tp4.setPolicy(TMWDefine.TMW_POLICY_TEXT_POSITION, false, 8, null);

		tp.setPolicy(TMWDefine.TMW_POLICY_TEXT, false, 0, "하나");
		tp2.setPolicy(TMWDefine.TMW_POLICY_TEXT, false, 0, "둘둘");
		tp3.setPolicy(TMWDefine.TMW_POLICY_TEXT, false, 0, "셋셋three");
		tp4.setPolicy(TMWDefine.TMW_POLICY_TEXT, false, 0, "넷넷");

		tp.setPolicy(TMWDefine.TMW_POLICY_TEXT_SIZE, false, 60, null);
		tp2.setPolicy(TMWDefine.TMW_POLICY_TEXT_SIZE, false, 20, null);
		tp3.setPolicy(TMWDefine.TMW_POLICY_TEXT_SIZE, false, 80, null);
		tp4.setPolicy(TMWDefine.TMW_POLICY_TEXT_SIZE, false, 100, null);
		

		tmp2.add(tp);
		tmp2.add(tp2);
		tmp2.add(tp3);
		tmp2.add(tp4);
		
		
		this.textPolicies = tmp;
		
		// Each extra text view is centered and full-width like the main one.
		for(TextLayout tl : textLayouts){
			final RelativeLayout.LayoutParams prTextView = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			prTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
			tl.setIvText(new ImageView(this));
			relativeLayout.addView(tl.getIvText(), prTextView);
			
			try{
				tl.getIvText().setAlpha(0.1f);
			}catch(NoSuchMethodError e){
				tl.getIvText().setAlpha(0);
			}
		}
		
		this.createBitmapText(p);
		screenCaptureAddView(preventCapture);

		return mBinder;
	}
	
	/**
	 * Removing root and clearing p means a later createBitmapText call would get a null point.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		try {
			wm.removeView(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		p = null;
		
		threadRunning = false;
		return super.onUnbind(intent);
	}

	/**
	 * Only the main pair uses x and y; each TextLayout takes its position from its policy.
	 */
	public void setTextPosition(int x, int y) {
		btPortrait.setPosition(x, y);
		btLandScape.setPosition(x, y);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setPosition(textPolicies.get(i).getTextPosX(), textPolicies.get(i).getTextPosY());
			textLayouts.get(i).getBtLandScape().setPosition(textPolicies.get(i).getTextPosX(), textPolicies.get(i).getTextPosY());
		}
	}

	/**
	 * x 0/1/2 means left/centre/right and y 0/1/2 top/centre/bottom, so (2, 2) pins the image
	 * bottom-right. Other values add no rule, leaving that axis at the parent's top or left edge.
	 * These params replace the centred, full-width ones set in onCreate.
	 */
	public void setImagePosition(int x, int y) {
		RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		switch (x) {
		case 0:
			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case 1:
			rel_btn.addRule(RelativeLayout.CENTER_HORIZONTAL);
			break;
		case 2:
			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}

		switch (y) {
		case 0:
			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case 1:
			rel_btn.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case 2:
			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}

		this.ivImage.setLayoutParams(rel_btn);
	}

	public float getAlpha() {
		return mAlpha;
	}

	/**
	 * On API 15 and below the alpha goes into the drawables as 0–255, so 0.3 becomes 76; newer
	 * releases set the float on the views. TextLayouts use their policy's alpha rather than the
	 * argument.
	 */
	public void setAlpha(float alpha) {
		mAlpha = alpha;
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			ivImage.setAlpha((int)(mAlpha * 255));
			btPortrait.setAlpha((int)(mAlpha * 255));
			btLandScape.setAlpha((int)(mAlpha * 255));
			
			for(int i=0;i < textLayouts.size();i++){
				textLayouts.get(i).getBtPortrait().setAlpha((int)(textPolicies.get(i).getAlpha() * 255));
				textLayouts.get(i).getBtLandScape().setAlpha((int)(textPolicies.get(i).getAlpha() * 255));
			}
			
		}else{
			ivText.setAlpha(mAlpha);
			ivImage.setAlpha(mAlpha);
			
			for(int i=0;i < textLayouts.size();i++){
				textLayouts.get(i).getIvText().setAlpha(textPolicies.get(i).getAlpha());
			}
		}
		
	}

	/**
	 * Read back from the portrait drawable, not from mSpacing.
	 */
	public int getTextSpacing() {
		return btPortrait.getTextSpacing();
	}

	public void setTextSpacing(int spacing) {
		mSpacing = spacing;
		btPortrait.setTextSpacing(mSpacing);
		btLandScape.setTextSpacing(mSpacing);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setTextSpacing(textPolicies.get(i).getTextSpacing());
			textLayouts.get(i).getBtLandScape().setTextSpacing(textPolicies.get(i).getTextSpacing());
		}
		
	}

	public void setTextSize(float size) {
		mSize = size;
		btPortrait.setTextSize(mSize);
		btLandScape.setTextSize(mSize);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setTextSize(textPolicies.get(i).getTextSize());
			textLayouts.get(i).getBtLandScape().setTextSize(textPolicies.get(i).getTextSize());
		}
		
	}

	public float getTextSize() {
		return btPortrait.getTextSize();
	}

	public void setText(String text) {
		mText = text;
		btPortrait.setText(mText);
		btLandScape.setText(mText);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setText(textPolicies.get(i).getText());
			textLayouts.get(i).getBtLandScape().setText(textPolicies.get(i).getText());
		}
		
	}
	
	/**
	 * Unlike the other setters, the same mode is applied to every TextLayout as well.
	 */
	public void setRepetitionMode(boolean mode){
		btLandScape.setRepetitionMode(mode);
		btPortrait.setRepetitionMode(mode);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setRepetitionMode(mode);
			textLayouts.get(i).getBtLandScape().setRepetitionMode(mode);
		}
	}

	public String getText() {
		return btPortrait.getText();
	}

	/**
	 * GONE keeps the overlay window attached; showWatermark makes it visible again.
	 */
	public void hideWatermark() {
		root.setVisibility(View.GONE);
	}

	public void showWatermark() {
		root.setVisibility(View.VISIBLE);
	}

	/**
	 * Any orientation other than portrait, such as undefined, selects the landscape drawables.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		currentScreenOrientation = newConfig.orientation;

		if (currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			this.ivText.setImageDrawable(btPortrait);
		} else {
			this.ivText.setImageDrawable(btLandScape);
		}
		
		for(TextLayout tl : textLayouts){
			if(currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT){
				tl.getIvText().setImageDrawable(tl.getBtPortrait());
			}else{
				tl.getIvText().setImageDrawable(tl.getBtLandScape());
			}
		}
	}

	public int getTextAngle() {
		return btPortrait.getTextAngle();
	}

	/**
	 * Each TextLayout takes its angle from its own policy.
	 */
	public void setTextAngle(int mTextAngle) {
		Log.w("drqwtest", "service setTextAngle : "+mTextAngle);
		this.mTextAngle = mTextAngle;
		btPortrait.setTextAngle(mTextAngle);
		btLandScape.setTextAngle(mTextAngle);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setTextAngle(textPolicies.get(i).getTextAngle());
			textLayouts.get(i).getBtLandScape().setTextAngle(textPolicies.get(i).getTextAngle());
		}
		
	}

	/**
	 * Shows or hides the main text and every TextLayout view together.
	 */
	public void setTextVisibility(boolean on) {
		if (on) {
			this.ivText.setVisibility(View.VISIBLE);
			
			for(int i=0;i < textLayouts.size();i++){
				textLayouts.get(i).getIvText().setVisibility(View.VISIBLE);
			}
			
		} else {
			this.ivText.setVisibility(View.GONE);
			
			for(int i=0;i < textLayouts.size();i++){
				textLayouts.get(i).getIvText().setVisibility(View.GONE);
			}
		}
	}

	public void setImageVisibility(boolean on) {
		if (on) {
			ivImage.setVisibility(View.VISIBLE);
		} else {
			ivImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads and decodes the image off the UI thread through an 8 KiB buffer.
	 */
	private class ImageGetURL extends AsyncTask<URL, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(URL... params) {
			Bitmap bitmap = null;

			try {
				URL img_url = params[0];
				URLConnection urlConn = img_url.openConnection();
				urlConn.connect();

				InputStream in = urlConn.getInputStream();
				int bufSize = 1024 * 8;
				BufferedInputStream bis = new BufferedInputStream(in, bufSize);
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		/**
		 * Runs on the UI thread, where view changes are allowed; a failed download passes null and
		 * clears the image.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			ivImage.setImageBitmap(result);
			
			
		}
	}

	public String getTextColor() {
		return mTextColor;
	}

	/**
	 * The colour is passed on as a string such as the default "#FFFFFF".
	 */
	public void setTextColor(String color) {
		mTextColor = color;
		btPortrait.setTextColor(mTextColor);
		btLandScape.setTextColor(mTextColor);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setTextColor(textPolicies.get(i).getTextColor());
			textLayouts.get(i).getBtLandScape().setTextColor(textPolicies.get(i).getTextColor());
		}
		
	}

	public boolean isTextBorder() {
		return isTextBorder;
	}

	public void setTextBorder(boolean isTextBorder) {
		this.isTextBorder = isTextBorder;
		btPortrait.setTextBorder(this.isTextBorder);
		btLandScape.setTextBorder(this.isTextBorder);
		
		for(int i=0;i < textLayouts.size();i++){
			textLayouts.get(i).getBtPortrait().setTextBorder(textPolicies.get(i).isTextBorder());
			textLayouts.get(i).getBtLandScape().setTextBorder(textPolicies.get(i).isTextBorder());
		}
		
	}

	/**
	 * Only replaces the list; drawables pick up its values on the next setter call or
	 * createBitmapText.
	 */
	public void setTextPolicies(ArrayList<TMWTextPolicy> textPolicies) {
		this.textPolicies = textPolicies;
	}
	
	/**
	 * Appends; duplicate entries are kept.
	 */
	public void setTextLayoutInfo(int x, int y, String text){
		textLayoutInfos.add(new TextLayoutInfo(x, y, text));
	}
	

}
