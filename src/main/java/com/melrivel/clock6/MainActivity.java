/*
 * Runs an Android screen that shows a clock-driven slideshow of drawables named "pic_" plus an
 * index, and that hides its navigation and save buttons until an ad has been used. onCreate loads
 * the ad, picks a random first picture, hides the buttons and starts a background thread that
 * posts setTimeToTextView to the UI thread once a second. That tick moves to the next picture when
 * the seconds reach zero and shows a hint toast at most twice. The ad listener reveals the
 * buttons, which step through the pictures or save the current one as a JPEG on external storage.
 */
package com.melrivel.clock6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity {
	public TextView txtCurrentTime = null;
	public ImageView imageCurrentPic = null;
	/**
	 * Current picture index, shared by the ticker, the buttons and saveImage; wrapping keeps it
	 * within 0..max_girl_num inclusive.
	 */
	public int girlID = 0;

	private Button frontButton = null;
	private Button backButton = null;
	private Button saveButton = null;
	private AdView adView = null;// 广告牌

	/**
	 * Set by onLeaveApplication; together with adScreenPresented it decides when the buttons
	 * appear and stops the hint toasts.
	 */
	private Boolean adClicked = false;// 点击广告了吗?
	private Boolean adScreenPresented = false;// 显示广告了吗?
	private Thread thread = null;// 定时线程

	// 加载图片
	private void setImage(int girlID) {
		String res = "pic_" + girlID;
		// Resolves the drawable by name in the package given by R.string.mypackage; getIdentifier
		// returns 0 when no drawable has that name.
		int resourceId = getResources().getIdentifier(res, "drawable",
				getString(R.string.mypackage));
		imageCurrentPic.setImageResource(resourceId);
	}

	/**
	 * Counts the ticker's hint toasts; initAD resets it to 0, and setTimeToTextView stops at 2.
	 */
	private int showtime=0;// 控制提示显示次数
	// 每秒调用：整分钟切换图片，并按时显示提示
	public void setTimeToTextView() {
		imageCurrentPic = findViewById(R.id.avpic);
	
		Date dt = new Date();
		int seconds = dt.getSeconds();
		// Advances only on the tick that lands on second 0; with max_girl_num 10, index 10 becomes
		// 11, which is above 10, so it wraps to 0.
		if (seconds == 0) {
			girlID++;
			if (girlID > Integer.parseInt(getString(R.string.max_girl_num))) {
				girlID = 0;
			}
			setImage(girlID);
		}
		// 第15、30、45秒时提示
		if (seconds == 15 || seconds == 30 || seconds == 45) {
			// At most two toasts over the screen's life, e.g. at :15 and :30 of the first minute;
			// they stop early once the ad has been clicked or presented.
			if(showtime<2&&!adClicked&&!adScreenPresented)
			{
				Toast.makeText(this, getString(R.string.message), Toast.LENGTH_LONG)
				.show();
				showtime++;
			}	
		}
	}

	// 初始化广告
	private void initAD() {
		adView = findViewById(R.id.adView);
		adClicked = false;
		adScreenPresented = false;
		showtime=0;
		// 监听广告事件，点击并显示广告后才显示按钮
		adView.setAdListener(new AdListener() {
			@Override
			public void onDismissScreen(Ad ad) {
				System.out.println("onDismissScreen");
				// The buttons appear only when an ad screen closes after both flags are set;
				// nothing but initAD resets the flags, so a later dismissal also shows them.
				if (adClicked == true && adScreenPresented == true) {
					frontButton.setVisibility(Button.VISIBLE);
					backButton.setVisibility(Button.VISIBLE);
					saveButton.setVisibility(Button.VISIBLE);
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad,
					AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				System.out.println("onLeaveApplication");
				adClicked = true;
			}

			@Override
			public void onPresentScreen(Ad ad) {
				System.out.println("onPresentScreen");
				adScreenPresented = true;
			}

			@Override
			public void onReceiveAd(Ad ad) {
			}
		});
		adView.loadAd(new AdRequest());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the ticker so that it does not outlive the activity, e.g. on rotation.
		thread.interrupt();
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// A、 初始化广告
		initAD();

		// B、初始化图片
		imageCurrentPic = findViewById(R.id.avpic);
		Random r = new Random();
		// The modulo gives a starting index of 0..max-1, e.g. 0..9 for 10, while the buttons and
		// the ticker can also reach max itself.
		girlID = Math.abs(r.nextInt()) % Integer.parseInt(getString(R.string.max_girl_num));
		setImage(girlID);

		// C、初始化按钮
		frontButton = findViewById(R.id.frontButton);
		backButton = findViewById(R.id.backButton);
		saveButton = findViewById(R.id.saveButton);
		// The buttons stay hidden until onDismissScreen reveals them after the ad has been clicked
		// and presented.
		frontButton.setVisibility(Button.GONE);
		backButton.setVisibility(Button.GONE);
		saveButton.setVisibility(Button.GONE);
		Toast.makeText(this, getString(R.string.message), Toast.LENGTH_LONG)
				.show();

		// D、添加按钮监听事件，显示图片或保存图片
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage(girlID);
			}
		}); // 保存图片

		frontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girlID++;
				// Next wraps from max_girl_num back to 0; the back button wraps from 0 up to
				// max_girl_num, so both cover the same inclusive range.
				if (girlID > Integer.parseInt(getString(R.string.max_girl_num))) {
					girlID = 0;
				}
				setImage(girlID);
			}
		}); // 下一个

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girlID--;
				if (girlID < 0) {
					girlID = Integer.parseInt(getString(R.string.max_girl_num));
				}
				setImage(girlID);
			}
		}); // 上一个

		// E、设置定时线程，更新信息
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The loop ends only when the interrupt flag is set; other exceptions are
				// swallowed and the loop keeps ticking.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						updateClock();
						Thread.sleep(1000); // 表示1秒钟
					} catch (InterruptedException e) {
						// Catching InterruptedException clears the flag, so it is set again here
						// to let the while condition end the loop.
						Thread.currentThread().interrupt();
					} catch (Exception e) {
					}
				}
			}
		};
		// 每1秒钟，获得当前时间
		thread = new Thread(runnable);
		thread.start();
	}

	// 定时线程调用方法
	public void updateClock() {
		// View changes are posted to the main thread, because the ticker runs on its own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					setTimeToTextView();
				} catch (Exception e) {
				}
			}
		});
	}

	// 保存图片
	public void saveImage(int girlID) {
		try {
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + getString(R.string.saveDir));
			if (!myDir.exists()) {
				// mkdir creates only the last directory level under the external storage root.
				myDir.mkdir();
			}
			// File name is saveDir/savePrefix plus the index plus ".jpg", e.g. index 4 gives
			// savePrefix followed by "4.jpg".
			File filename = new File(root + "/"+ getString(R.string.saveDir) 
					+ "/"+ getString(R.string.savePrefix) 
					+ girlID + ".jpg");
			FileOutputStream out = new FileOutputStream(filename);
			String res = "pic_" + girlID;
			int resourceId = getResources().getIdentifier(res, "drawable",
					getString(R.string.mypackage));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					resourceId);
			// Encodes at JPEG quality 90; a false result becomes an IOException, so it takes the
			// same failure toast as any other exception.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("JPEG not written");
			}
			out.flush();
			out.close();
			System.out.println(filename);
			Toast.makeText(getApplicationContext(),getString(R.string.message3)+filename, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Save failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	// 选择指定的菜单
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 支持我们
		case R.id.support:
			// 友盟记录点击次数
			MobclickAgent.onEvent(this, "love");
			Toast.makeText(this, getString(R.string.supportus),
					Toast.LENGTH_LONG).show();

			break;
		case R.id.about:
			AlertDialog.Builder promote = new AlertDialog.Builder(this);
			promote.setTitle(R.string.aboutTitle);
			promote.setIcon(R.drawable.icon);
			final TextView msg = new TextView(this);

			msg.setText(R.string.aboutContent);
			msg.setTextColor(getResources().getColor(R.color.red));
			promote.setView(msg);

			promote.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			promote.show();
			break;
		case R.id.exit:
			// Ends the whole process instead of just finishing the activity.
			System.exit(0);
			break;
		default:
			break;
		}
		// Returns true for every item, unknown ones included, so no item is passed on to the
		// superclass.
		return true;
	}

}
