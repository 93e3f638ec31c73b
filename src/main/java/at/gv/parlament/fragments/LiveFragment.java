/*
 * Shows the live state of a parliamentary session: a video stream played by a MediaPlayer on a
 * SurfaceView, plus either a status message or a list built from two XML feeds for one of three
 * session kinds (NR, BR, Sonstiges). onCreateView wires the views and starts ActiveStreamChecker,
 * which clicks the button of each session that is running. Each button click sets the three flags
 * and calls refreshLive, which runs DownloadLiveXMLAsyncTask; that task stores the parsed elements
 * in fields, and setupValues reads them on the main thread. A repeating timer started in onAttach
 * calls refreshLive again every 10 seconds. The player is built in surfaceCreated and released in
 * surfaceDestroyed.
 */
package at.gv.parlament.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import at.gv.parlament.Constants;
import at.gv.parlament.R;
import at.gv.parlament.activities.LiveDebattenActivity;
import at.gv.parlament.activities.SitzungsDebatenBlockActivity;
import at.gv.parlament.activities.WebActivity;
import at.gv.parlament.adapters.LiveListAdapter;
import at.gv.parlament.utils.TimerUtil;
import at.gv.parlament.utils.Toolkit;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as the callback for its own surface, so the surface lifecycle decides when a MediaPlayer
 * exists. onPrepared is set on each player that initvideo builds.
 */
public class LiveFragment extends SuperFragment implements SurfaceHolder.Callback,
		OnPreparedListener, OnErrorListener {

	public static class Fraktion {
		String kText;
		String code;
		String restzeit;

		public Fraktion(String kText, String code, String restzeit) {
			this.kText = kText;
			this.code = code;
			this.restzeit = restzeit;
		}
	}

	View rootView;
	Button brButton;
	Button nrButton;
	Button sonstigesButton;
	SurfaceView surfaceView;

	SurfaceView videoBox;
	Document documentDEB;
	Document documentSI;
	Element elDebatte;
	Element elSitzung;

	/**
	 * The chamber buttons set exactly one of these to true. All three start true, so a download
	 * that runs before any click reads the NR feeds, because nrActive is checked first.
	 */
	boolean nrActive = true;
	boolean brActive = true;
	boolean sonstigesActive = true;

	/**
	 * Reset to false for each new player in initvideo and set true in onPrepared. The play button
	 * uses it to choose between prepareAsync and start.
	 */
	boolean mpPrepared = false;

	ImageButton playButton;
	ImageButton refreshBtn;
	ImageView stopButton;
	boolean surfaceActive = false;
	private boolean mCutVideo;
	/**
	 * Read in initvideo. Its "format" key sizes the video box and its "video-unten-beschneiden"
	 * key sets mCutVideo.
	 */
	JSONObject mLiveObject;
	/**
	 * Set in onAttach. startRefreshTimer does nothing while it is null.
	 */
	private Activity mActivity;

	/**
	 * Null until surfaceCreated calls initvideo. The stop button, stopVideo and surfaceDestroyed
	 * release it and set it back to null.
	 */
	MediaPlayer mp = null;

	private WebView statusWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		// Registers mMessageReceiver for local broadcasts with the action "custom-event-name".
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("custom-event-name"));
		videoBox = (SurfaceView) rootView.findViewById(R.id.videoBox);

		listView = (ListView) rootView.findViewById(R.id.listView_service);
		brButton = (Button) rootView.findViewById(R.id.brButton);
		nrButton = (Button) rootView.findViewById(R.id.nrButton);
		sonstigesButton = (Button) rootView.findViewById(R.id.sonstigesButton);
		statusWebView = (WebView) rootView.findViewById(R.id.webview_status);
		// Intercepts every link in the status HTML and returns true, so the WebView never
		// navigates itself. mailto links become a send intent, tel links open the dialer, and any
		// other link opens an ACTION_VIEW intent.
		statusWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = createEmailIntent(mt.getTo(), mt.getSubject(),
							mt.getBody(), mt.getCc());
					getActivity().startActivity(i);
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			// Builds an ACTION_SEND intent of type message/rfc822. The CC extra is null when the
			// mailto link has no cc.
			private Intent createEmailIntent(String address, String subject,
					String body, String cc) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { address });
				intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(android.content.Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
				intent.setType("message/rfc822");
				return intent;
			}
		});
		refreshBtn = (ImageButton) rootView.findViewById(R.id.refBtn);

		playButton = (ImageButton) rootView.findViewById(R.id.playVideoButton);
		stopButton = (ImageView) rootView.findViewById(R.id.stopVideoButton);
		// Stays disabled until surfaceCreated enables it, because the player it drives is created
		// there.
		playButton.setEnabled(false);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The buttons are swapped first. If the player is in the wrong state, the
				// IllegalStateException handler swaps them back.
				playButton.setVisibility(View.INVISIBLE);
				stopButton.setVisibility(View.VISIBLE);
				try {
					// The first press after initvideo prepares the player asynchronously, and
					// onPrepared then starts it. Once onPrepared has run for this player, start is
					// called directly.
					if (!mpPrepared) {
						mp.prepareAsync();
					} else {
						mp.start();
					}
				}
				catch (IllegalStateException e) {
					playButton.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		stopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The player is released, and initvideo builds a fresh one with mpPrepared false,
				// so the next press prepares the stream again.
				if(mp!=null){
					mp.pause();
					mp.release();
					mp=null;
					initvideo();
					playButton.setVisibility(View.VISIBLE);
					stopButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		surfaceView = (SurfaceView) rootView.findViewById(R.id.videoBox);
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		SurfaceHolder holder = surfaceView.getHolder();
		// The division comes before the multiplication. A width of 1080 gives 1080/4 = 270, then
		// 270*3 = 810. A width of 1082 also gives 810.
		holder.setFixedSize(width, (width / 4 * 3));
		holder.addCallback(this);

		// Each chamber button paints itself white with red text and the other two light gray with
		// dark gray text. It then sets the flags and reloads the feeds.
		brButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nrButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.lightgray));
				nrButton.setTextColor(getActivity().getResources().getColor(
						R.color.darkgray));
				sonstigesButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.lightgray));
				sonstigesButton.setTextColor(getActivity().getResources()
						.getColor(R.color.darkgray));
				brButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.white));
				brButton.setTextColor(getActivity().getResources().getColor(
						R.color.red));

				nrActive = false;
				sonstigesActive = false;
				brActive = true;

				refreshLive(null);
			}
		});

		nrButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception in this handler is swallowed, for example a NullPointerException
				// when getActivity returns null.
				try {
					brButton.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.lightgray));
					brButton.setTextColor(getActivity().getResources()
							.getColor(R.color.darkgray));
					sonstigesButton.setBackgroundColor(getActivity()
							.getResources().getColor(R.color.lightgray));
					sonstigesButton.setTextColor(getActivity().getResources()
							.getColor(R.color.darkgray));
					nrButton.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.white));
					nrButton.setTextColor(getActivity().getResources()
							.getColor(R.color.red));

					brActive = false;
					sonstigesActive = false;
					nrActive = true;
					refreshLive(null);
				} catch (Exception e) {

				}
			}
		});
		sonstigesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				brButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.lightgray));
				brButton.setTextColor(getActivity().getResources().getColor(
						R.color.darkgray));
				nrButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.lightgray));
				nrButton.setTextColor(getActivity().getResources().getColor(
						R.color.darkgray));
				sonstigesButton.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.white));
				sonstigesButton.setTextColor(getActivity().getResources()
						.getColor(R.color.red));

				nrActive = false;
				brActive = false;
				sonstigesActive = true;
				refreshLive(null);
			}
		});

		// Each feed that reports a running session clicks its button. If several are running, the
		// clicks happen in this argument order, so the last one is what stays selected. For
		// example, with NR and BR both running, BR ends up selected. Each click also starts a
		// download.
		new ActiveStreamChecker()
				.execute(Constants.LIVE_SITZUNGSSTAND_NR,
						Constants.LIVE_SITZUNGSSTAND_BR,
						Constants.LIVE_SONSTIGES);

		return rootView;
	}

	class ActiveStreamChecker extends
			AsyncTask<String, Void, List<StreamResult>> {

		@Override
		protected List<StreamResult> doInBackground(String... urls) {
			List<StreamResult> results = new ArrayList<StreamResult>();
			for (String u : urls) {
				String sitzung = Toolkit.getStringFromRemoteSource(u);
				if (sitzung == null) {
					// A null download gets no result; the URLs after it are still checked.
					continue;
				}

				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				// If the builder cannot be created it stays null. parse then throws a
				// NullPointerException, and the catch below handles it like a parse failure.
				DocumentBuilder builder = null;
				try {
					builder = builderFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				InputSource isSi = new InputSource(new StringReader(sitzung));
				try {
					documentSI = builder.parse(isSi);
				} catch (Exception e) {
					// A feed that does not parse gets no result, like one that was not downloaded.
					e.printStackTrace();
					continue;
				}

				// item(0) returns null when the feed has no sitzung element, and that feed is
				// skipped.
				Element el = (Element) documentSI
						.getElementsByTagName("sitzung").item(0);
				if (el == null)
					continue;
				results.add(new StreamResult(u, el.getAttribute(
						"status").equals("läuft")));
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<StreamResult> result) {
			super.onPostExecute(result);
			for (StreamResult streamResult : result) {
				if (streamResult.active) {
					if (streamResult.url
							.equals(Constants.LIVE_SITZUNGSSTAND_NR)) {
						nrButton.performClick();
					} else if (streamResult.url
							.equals(Constants.LIVE_SITZUNGSSTAND_BR)) {
						brButton.performClick();
					} else if (streamResult.url
							.equals(Constants.LIVE_SONSTIGES)) {
						sonstigesButton.performClick();
					}
				}
			}
		}
	}

	/**
	 * Pairs a feed URL with whether its session is running. onPostExecute compares url with the
	 * constants using equals.
	 */
	class StreamResult {
		String url;
		boolean active;

		public StreamResult(String url, boolean active) {
			super();
			this.url = url;
			this.active = active;
		}

	}

	/**
	 * The delay of 0 and period of 10000 ms give a first refresh at once and then one every 10
	 * seconds. The task runs off the main thread, so timerMethod hands the work to the UI thread.
	 */
	public void startRefreshTimer() {
		if (mActivity != null)
			TimerUtil.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.e("TIMER", "TIMER scheduled");
					timerMethod();
				}

			}, 0, 10000);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		startRefreshTimer();
	}

	/**
	 * Cancels the shared static TimerUtil.timer rather than one particular task.
	 */
	public void stopRefreshTimer() {
		TimerUtil.timer.cancel();
		Log.e("TIMER", "TIMER STOPPED" + TimerUtil.timer);

	}
	
	/**
	 * Works like the stop button, but also resets the player before releasing it. It then rebuilds
	 * the player through initvideo.
	 */
	public void stopVideo(){
		
		if(mp!=null){
			mp.pause();
			mp.reset();
			mp.release();
			mp=null;
			initvideo();
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
		}
	}

	public void initvideo() {
		mp = new MediaPlayer();
		try {
			// If the surface is already released, setDisplay throws, and the method returns before
			// a data source or listeners are set.
			mp.setDisplay(surfaceView.getHolder());
		} catch (IllegalArgumentException e) {
			Log.w("INIT VIDEO", "Surface released");
			return;
		}

		try {
			String liveUrl;
			try {
				// liveUrl falls back to LIVE_STREAM_URL when getLiveUrl returns null, or when
				// either Toolkit call throws.
				mLiveObject = Toolkit.getLiveObject(getActivity());
				liveUrl = Toolkit.getLiveUrl(getActivity());
				if (liveUrl == null){
					liveUrl = Constants.LIVE_STREAM_URL;
					}
				try {
					// Expects "format" as "W:H". A missing key, a missing colon, non-numeric parts
					// or a zero width (ArithmeticException) all throw here. The catch then leaves
					// the box at its current size.
					int width = Integer.parseInt(mLiveObject.getString("format").split(":")[0]);
					int height = Integer.parseInt(mLiveObject.getString("format").split(":")[1]);
					ViewGroup.LayoutParams videoBoxLParams = videoBox.getLayoutParams();
					videoBoxLParams.width = getScreenWidth();
					// Integer arithmetic, multiplied before divided. For example, a 1080 px screen
					// and format "16:9" give 1080*9 = 9720, then 9720/16 = 607 px high.
					videoBoxLParams.height = videoBoxLParams.width*height/width;
					videoBox.setLayoutParams(videoBoxLParams);
					
				}
				catch (Exception e) {
				}
				try {
					// mCutVideo defaults to true when the key is missing or the live object could
					// not be loaded.
					mCutVideo = mLiveObject.getBoolean("video-unten-beschneiden");
					cutVideoFromBottom();
				} catch (Exception e) {
					mCutVideo = true;
					cutVideoFromBottom();
				}
			} catch (Exception e) {
				mCutVideo = true;
				cutVideoFromBottom();
				liveUrl = Constants.LIVE_STREAM_URL;
			}
			
			// Exceptions from setDataSource are only logged. The listeners below are still
			// attached.
			mp.setDataSource(liveUrl);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mpPrepared = false;
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);
		mp.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.INVISIBLE);

			}
		});
		
		// The mp parameter is the failed player, and it shadows the field. That player is reset
		// and released, and initvideo then assigns a new player to the field. Returning false
		// makes MediaPlayer also call the completion listener.
		mp.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.reset();
				mp.release();
				initvideo();
				playButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.INVISIBLE);
				return false;
			}
		});
	}

	/**
	 * view is only logged, and the callers in this code pass null. The spinner shown here is
	 * hidden in DownloadLiveXMLAsyncTask.onPostExecute.
	 */
	public void refreshLive(View view) {
		Log.e("live", "refreshing live: " + view);
		showSpinner();
		new DownloadLiveXMLAsyncTask().execute();
	}
	
	/**
	 * When mCutVideo is true, linearLayout1 gets a top margin of minus 40 dp, so it overlaps the
	 * bottom of the video, and the play button is lifted 20 dp. Otherwise both margins are zero.
	 * The casts require those views' parents to be a RelativeLayout and a FrameLayout.
	 */
	public void cutVideoFromBottom(){
		Log.e("Cut video", mCutVideo+"");
		if(mCutVideo){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.linearLayout1).getLayoutParams();
			params.setMargins(0, (int) -Toolkit.getPXfromDP(getActivity(), 40), 0, 0);
			rootView.findViewById(R.id.linearLayout1).setLayoutParams(params);
			FrameLayout.LayoutParams playBtnParams = (FrameLayout.LayoutParams) rootView.findViewById(R.id.playVideoButton).getLayoutParams();
			playBtnParams.setMargins(0, 0, 0, (int)Toolkit.getPXfromDP(getActivity(), 20));
			rootView.findViewById(R.id.playVideoButton).setLayoutParams(playBtnParams);
		}else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.linearLayout1).getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			rootView.findViewById(R.id.linearLayout1).setLayoutParams(params);
			FrameLayout.LayoutParams playBtnParams = (FrameLayout.LayoutParams) rootView.findViewById(R.id.playVideoButton).getLayoutParams();
			playBtnParams.setMargins(0, 0, 0, 0);
			rootView.findViewById(R.id.playVideoButton).setLayoutParams(playBtnParams);
		}
	}

	/**
	 * Closing hides the video wrapper and clears the negative margin, since nothing is left to
	 * overlap. Opening shows the wrapper and reapplies the margins that match mCutVideo.
	 */
	public void toggleVideo(boolean close) {
		if (close) {
			rootView.findViewById(R.id.videoWrapper).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.linearLayout1)
					.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			rootView.findViewById(R.id.linearLayout1).setLayoutParams(params);
		} else {
			rootView.findViewById(R.id.videoWrapper).setVisibility(View.VISIBLE);
			cutVideoFromBottom();
		}

	}

	/**
	 * Uses the button and spinner pair inside the list area when the list is visible, and the
	 * refBtn pair otherwise. hideSpinner makes the same check. onPostExecute calls hideSpinner
	 * before setupValues changes the list's visibility, so both checks normally see the same
	 * state.
	 */
	private void showSpinner() {
		try {
			if (listView.getVisibility() == View.VISIBLE) {
				rootView.findViewById(R.id.imageButton1).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.progressBar1).setVisibility(
						View.VISIBLE);
			} else {
				rootView.findViewById(R.id.refBtn).setVisibility(View.GONE);
				rootView.findViewById(R.id.progressBar).setVisibility(
						View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideSpinner() {
		try {
			if (listView.getVisibility() == View.VISIBLE) {
				rootView.findViewById(R.id.imageButton1).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.progressBar1).setVisibility(
						View.GONE);
			} else {
				rootView.findViewById(R.id.refBtn).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.progressBar).setVisibility(
						View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the timer thread. After the fragment is detached, getActivity is null and the tick
	 * is skipped.
	 */
	private void timerMethod() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(Timer_Tick);
		}
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			refreshLive(null);
		}
	};

	/**
	 * Chooses the feeds from the flags, checking nr, then br, then falling back to Sonstiges; the
	 * Sonstiges case uses the BR debate overview feed. The results go into shared fields that
	 * setupValues reads later. If either download returns null, the fields keep their earlier
	 * values and the old data is drawn again.
	 */
	class DownloadLiveXMLAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			String sitzungsInfos;
			String debatten;
			if (nrActive) {
				sitzungsInfos = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_SITZUNGSSTAND_NR);
				debatten = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_DEBATTENUEBERSICHT_NR);
			} else if (brActive) {
				sitzungsInfos = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_SITZUNGSSTAND_BR);
				debatten = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_DEBATTENUEBERSICHT_BR);
			} else{
				sitzungsInfos = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_SONSTIGES);
				debatten = Toolkit
						.getStringFromRemoteSource(Constants.LIVE_DEBATTENUEBERSICHT_BR);
			}

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			if (sitzungsInfos == null || debatten == null) {
				return null;
			}
			InputSource isSi = new InputSource(new StringReader(sitzungsInfos));
			InputSource isDeb = new InputSource(new StringReader(debatten));

			try {
				documentSI = builder.parse(isSi);
				documentDEB = builder.parse(isDeb);

				// item(0) returns null when the tag is absent. A null elSitzung makes setupValues
				// do nothing.
				elSitzung = (Element) documentSI.getElementsByTagName(
						"sitzung").item(0);
				elDebatte = (Element) documentDEB.getElementsByTagName(
						"sitzungsuebersicht").item(0);

			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.e("TIMER", "TIMER Downloaded");
			hideSpinner();
			setupValues();
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the HTML message instead of the list only when it is longer than 5 characters and
	 * status is not "läuft". For example, a running session always shows the list, and an empty
	 * message also leads to the list.
	 */
	public void setupValues() {
		if (elSitzung != null) {
			String meldung = "";
			String status = "";
			try {
				// A missing meldung-html element makes item(0) return null. The
				// NullPointerException is swallowed, and the empty defaults lead to the list
				// branch.
				meldung = elSitzung.getElementsByTagName("meldung-html")
						.item(0).getTextContent();
				status = elSitzung.getAttribute("status");
			} catch (Exception e) {
			}

			if (meldung != null && meldung.length() > 5
					&& !"läuft".equals(status)) {
				refreshBtn.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);

				// The base URL is null. Links in the message go to the WebViewClient set in
				// onCreateView.
				statusWebView.loadDataWithBaseURL(null, meldung, "text/html",
						"UTF-8", null);
				statusWebView.setVisibility(View.VISIBLE);
				Log.e("FIRST", "Girdin");
			} else {
				statusWebView.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.GONE);
				surfaceView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				
				NodeList debattenList = null;
				NodeList rList = null;
				
				// If elDebatte or its debatten element is missing, debattenList stays null and is
				// passed to the adapter as null.
				try {
					debattenList = ((Element) elDebatte.getElementsByTagName(
							"debatten").item(0)).getElementsByTagName("debatte");
				} catch (Exception e) {
				}
				
				try {
					rList = ((Element) elSitzung
							.getElementsByTagName("rednerliste").item(0)).getElementsByTagName("redner");
				} catch (Exception e) {
				}
				
				final NodeList rednerList = rList;
				
				// Saves the first visible row and its pixel offset, so the view can restore them
				// after the adapter is replaced on each 10-second refresh. For example, row 3 at
				// -20 px gives setSelectionFromTop(3, -20).
				int topPos = 0;
				int index = 0;
				if(listView.getChildCount()!=0){
					topPos = listView.getChildAt(0).getTop(); 
					index = listView.getFirstVisiblePosition();
				}

				listView.setAdapter(new LiveListAdapter(getActivity(),
						elSitzung, debattenList,
						rednerList));
				listView.setSelectionFromTop(index, topPos);

				// Positions below FIXED_ITEM_COUNT are fixed rows identified by LiveListAdapter
				// constants. Speaker rows start at FIXED_ITEM_COUNT.
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == LiveListAdapter.SUM_REDEZEIT) {

							// Opens the block activity only when the blockredezeit element's art
							// is "sitzung" or "debatte". The element is handed over through a
							// static field.
							String art = ((Element) elSitzung
									.getElementsByTagName("blockredezeit").item(0))
									.getAttribute("art");

							if ("sitzung".equals(art)
									|| "debatte".equals(art)) {
								SitzungsDebatenBlockActivity.elSitzung = elSitzung;
								startActivity(new Intent(getActivity(),
										SitzungsDebatenBlockActivity.class));
							}
						} else if (position == LiveListAdapter.DEBATTEN_UBERSICHT) {

							try {

								// Hands the list and the gp, sitzungnr and sitzungart texts to the
								// activity through static fields before starting it. Any missing
								// element throws, and the click then does nothing.
								NodeList debattenList = ((Element) elDebatte
										.getElementsByTagName("debatten").item(0))
										.getElementsByTagName("debatte");

								LiveDebattenActivity.debattenList = debattenList;

								LiveDebattenActivity.gp = elSitzung
										.getElementsByTagName("gp").item(0)
										.getTextContent();
								LiveDebattenActivity.sitzungNr = elSitzung
										.getElementsByTagName("sitzungnr")
										.item(0).getTextContent();
								LiveDebattenActivity.sitzungArt = elSitzung
										.getElementsByTagName("sitzungart")
										.item(0).getTextContent();

								Intent debattenIntent = new Intent(
										getActivity(),
										LiveDebattenActivity.class);
								startActivity(debattenIntent);

							} catch (Exception e) {

							}

						} else if (position == LiveListAdapter.DEBATTE_DETAIL) {

							try {
								NodeList debattenList = ((Element) elDebatte
										.getElementsByTagName("debatten").item(0))
										.getElementsByTagName("debatte");

								// Keeps the last debatte whose rednerliste attribute is "j". If
								// none matches, actualDebatte stays null, and the anchor lookup
								// throws into the catch, which logs it.
								Element actualDebatte = null;
								for (int i = 0; i < debattenList.getLength(); i++) {
									Element debatte = (Element) debattenList
											.item(i);
									if (debatte.getAttribute("rednerliste")
											.equals("j")) {
										actualDebatte = debatte;
									}
								}

								String sitzungNr = elSitzung
										.getElementsByTagName("sitzungnr")
										.item(0).getTextContent();
								String gp = elSitzung
										.getElementsByTagName("gp").item(0)
										.getTextContent();
								String sitzungArt = elSitzung
										.getElementsByTagName("sitzungart")
										.item(0).getTextContent();
								// Left-pads the session number to five digits, so "42" becomes
								// "00042".
								while (sitzungNr.length() < 5) {
									sitzungNr = "0" + sitzungNr;
								}
								String anchor = actualDebatte
										.getElementsByTagName("anchor").item(0)
										.getTextContent();
								String url;
								// The NR format is given gp, the number and the anchor. Every
								// other kind is given only the number and the anchor.
								if (sitzungArt.equals("NR")) {
									url = String
											.format(Constants.LIVE_DEBATTENDETAILS_NR,
													gp, sitzungNr, anchor);
								} else {
									url = String
											.format(Constants.LIVE_DEBATTENDETAILS_BR,
													sitzungNr, anchor);
								}

								Intent intent = new Intent(getActivity(),
										WebActivity.class);
								intent.putExtra(WebActivity.URI, url);
								Element debatteChild = (Element) actualDebatte
										.getElementsByTagName("kurzbezeichnung")
										.item(0);
								// The page title is the value of the first child node of
								// kurzbezeichnung.
								String aktDeb = debatteChild
										.getChildNodes().item(0).getNodeValue();
								intent.putExtra(WebActivity.TITLE, aktDeb);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (position >= LiveListAdapter.FIXED_ITEM_COUNT) {
							String nodeValue;

							// The speaker index is position minus FIXED_ITEM_COUNT. An empty padid
							// element yields an empty nodeValue.
							if (((Element) rednerList.item(position - LiveListAdapter.FIXED_ITEM_COUNT))
									.getElementsByTagName("padid").item(0)
									.getChildNodes().item(0) != null) {
								nodeValue = ((Element) rednerList
										.item(position - LiveListAdapter.FIXED_ITEM_COUNT))
										.getElementsByTagName("padid").item(0)
										.getChildNodes().item(0)
										.getNodeValue();
							} else {
								nodeValue = "";
							}

							// A four-digit id gets one leading zero, so "1234" becomes "01234".
							if (nodeValue.length() == 4) {
								nodeValue = "0" + nodeValue;
							}

							// A padid of "0" opens nothing.
							if (!"0".equals(nodeValue)) {
								String urlRedner = "https://www.parlament.gv.at/WWER/PAD_"
										+ nodeValue + "/";
								Toolkit.openUrl(urlRedner, "", getActivity());

							}
						}
					}
				});
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playButton.setEnabled(true);
		initvideo();
		surfaceActive = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("live", "Surface destroyed");
		// The player is released. surfaceCreated builds a new one.
		if (mp != null) {
			mp.reset();
			mp.release();
			mp = null;
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
		}
		surfaceActive = false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mpPrepared = true;
		player.start();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		player.reset();
		return false;
	}
	
	/**
	 * Returns the default display's width in pixels, measured the same way as in onCreateView.
	 */
	private int getScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
