/*
 * Polls a currency service for each registered listener in turn on a repeating schedule, and hands
 * each listener the amount it was granted. One shared instance holds the listener list, the
 * listener being served now, a main-thread Handler and the current delay. requestCurrencyUpdate
 * posts currencyRunner after one second, and the runner starts an UpdateTask for the current
 * listener. The task checks and claims the amount in the background, then on the UI thread
 * delivers it and either moves straight on to the next listener or, after the last one, wraps to
 * the first and reposts with a delay that grows from 30 to 60, 120 and then 300 seconds. A
 * positive amount is passed on only when the claim request answers "ok"; otherwise the listener
 * gets 0.
 */
package com.hg.android.cocos2dx.hgutil;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SupersonicCurrencyUpdate {
	
	 /**
	  * Result is the granted amount for the single listener passed to execute, or 0 on any
	  * failure.
	  */
	 private class UpdateTask extends AsyncTask<SupersonicCurrencyUpdateListener, Integer, Integer> {

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// Gives -1 if the listener was unregistered while the task ran, so the next step restarts
		// at index 0 at once when any listeners remain, with no delay.
		int idx = currencyListeners.indexOf(currentCurrencyListener);
		
		if (idx >= 0) {
			currentCurrencyListener.onReceivedCurrency(result);
		}
		
		// With three listeners and idx 2, 3 < 3 fails, so the cycle wraps to the first listener
		// and waits before polling again.
		if (idx + 1 < currencyListeners.size()) {
			currentCurrencyListener = currencyListeners.get(idx+1);
			currencyRunner.run();
		} else if (!currencyListeners.isEmpty()) {
			currentCurrencyListener = currencyListeners.get(0);
			currencyTimer = updateTimer(currencyTimer);
			
			// The delay is kept in seconds, so for example 30 becomes 30000 ms.
			currencyHandler.postDelayed(currencyRunner, currencyTimer*1000);
		}
	}

	@Override
	protected Integer doInBackground(SupersonicCurrencyUpdateListener... params) {
		// Stays 0 when no listener is given, so nothing is reported as granted.
		int result = 0;
		
		if (params.length > 0) {
			SupersonicCurrencyUpdateListener listener = params[0];
			if (listener != null) {
				try {
					String checkUrl = "https://currency-server.example/check.php?user=" + listener.getUserIdentifier() + "&app=" + listener.getApplicationName();
					URL url = new URL(checkUrl);
					HttpURLConnection urlConnection = null;
					HttpURLConnection claimConnection = null;
					InputStreamReader inputReader = null;
					InputStreamReader claimReader = null;
					
					try {
						urlConnection = (HttpURLConnection) url.openConnection();
						
						inputReader = new InputStreamReader(urlConnection.getInputStream());
						BufferedReader bufferedReader = new BufferedReader(inputReader);
						StringBuilder builder = new StringBuilder();
						
						String line;
						// Reads the whole body, joining lines with no separator.
						do {
							line = bufferedReader.readLine();
							if (line != null) {
								builder.append(line);
							}
						} while(line != null);
						
						// expected response: "<amount>@<issued>"
						String response = builder.toString();
						if (null == response)
							return 0;
						// For example "50@abc" gives ["50","abc"], while "50@" gives a single part
						// because split drops trailing empty strings, and "1@2@3" gives three;
						// both of those return 0.
						String[] parts = response.split("@");
						
						if (parts.length != 2) {
							return 0;
						}
						
						String amount = parts[0];
						String issued = parts[1];
						
						try {
							// A non-numeric amount leaves result at 0, and the check below then
							// returns 0.
							result = Integer.parseInt(amount);
						} catch (NumberFormatException e) {
							//Ignore
						}
						
						// Only a positive amount goes on to the claim request.
						if (result <= 0 || issued == null) {
							return 0;
						}
						
						// The issued token from the check response is sent back, URL-encoded, to
						// claim the amount.
						String claimUrl = "https://currency-server.example/claim.php?user=" + listener.getUserIdentifier() + "&app=" + listener.getApplicationName() + "&issued=" + URLEncoder.encode(issued, "UTF-8");
						url = new URL(claimUrl);
						claimConnection = (HttpURLConnection) url.openConnection();
						
						claimReader = new InputStreamReader(claimConnection.getInputStream());
						bufferedReader = new BufferedReader(claimReader);
						builder = new StringBuilder();
						
						do {
							line = bufferedReader.readLine();
							if (line != null) {
								builder.append(line);
							}
						} while(line != null);
						
						response = builder.toString();
					
						// Any body other than exactly "ok" resets the amount to 0, so the listener
						// receives nothing.
						if (!"ok".equals(response)) {
							Log.e("SupersonicSDK", "Invalid server response: " + response);
							result = 0;
						}
						
					} catch (Exception e) {
						Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
						result = 0;
					} finally {
						try {
							if (inputReader != null) {
								inputReader.close();
							}
						} catch (Exception e) {
							//Ignore
						}
						
						try {
							if (claimReader != null) {
								claimReader.close();
							}
						} catch (Exception e) {
							//Ignore
						}
						
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						
						if (claimConnection != null) {
							claimConnection.disconnect();
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
					result = 0;
				} catch (IOException e) {
					Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
					result = 0;
				}
			}
		}
		
		
		return result;
	}
}

	private ArrayList<SupersonicCurrencyUpdateListener> currencyListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
	private Handler currencyHandler = null;
	/**
	 * Delay in seconds before the next full pass; 0 means the back-off starts over.
	 */
	private int currencyTimer = 0;
	/**
	 * Starts a task only while a current listener is set.
	 */
	private Runnable currencyRunner = new Runnable() {
		
		@Override
		public void run() {
			if (currentCurrencyListener != null) {
				UpdateTask task = new UpdateTask();
				task.execute(currentCurrencyListener);
			}
		}
	};
	private SupersonicCurrencyUpdateListener currentCurrencyListener = null;
	
	private static SupersonicCurrencyUpdate instance = null;
	
	public static SupersonicCurrencyUpdate sharedInstance() {
		if (instance == null) {
			instance = new SupersonicCurrencyUpdate();
		}
		
		return instance;
	}
	
	/**
	 * Maps 0→30, 30→60, 60→120 and any other value→300, so once it reaches 300 the delay stays at
	 * 300.
	 */
	private int updateTimer(int timer) {
		int result = 300;
		
		switch(timer) {
		case 0:
			result = 30;
			break;
		case 30:
			result = 60;
			break;
		case 60:
			result = 120;
			break;
		default:
			result = 300;
		}
		
		return result;
	}
	
	/**
	 * A listener already in the list is not added again, and polling starts when the list holds
	 * exactly one listener, including when that sole listener registers a second time.
	 */
	public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
		if (!currencyListeners.contains(listener)) {
			currencyListeners.add(listener);
		}
		
		if (currencyListeners.size() == 1) {
			requestCurrencyUpdate();
		}
	}
	
	public void requestCurrencyUpdate() {
		// Needs a non-empty list, since get(0) throws IndexOutOfBoundsException otherwise.
		currentCurrencyListener = currencyListeners.get(0);
		// The Handler is created on the UI thread so it binds to the main looper, and tasks
		// started from its callbacks are executed from there.
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (currencyHandler == null) {
					currencyHandler = new Handler();
				}
				
				// Drops any pending poll so that only one polling chain runs.
				currencyHandler.removeCallbacks(currencyRunner);
				
				// Resets the back-off; the first poll runs after one second.
				currencyTimer = 0;
				currencyHandler.postDelayed(currencyRunner, 1000);
			}
		});
	}
	
	public void unregisterCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
		currencyListeners.remove(listener);
		// A task already running still finishes, but with an empty list its onPostExecute neither
		// delivers nor reposts.
		if (currencyListeners.size() == 0 && currencyHandler != null) {
			currencyHandler.removeCallbacks(currencyRunner);
		}
	}
}
