/*
 * Loads the banner configuration XML for the app and writes its parsed flags, promo image and
 * settings into LocalDb. The XML can come from a live service response, a copy cached in the app's
 * files directory, or a copy bundled as a raw resource. bannerConfiguarationDetails does all of
 * this on a new thread. It builds the request URL, refreshes or seeds the cached file, and
 * re-parses that file when the first result is missing, empty or for another banner. It then
 * copies values from the first parsed Message into LocalDb and signals the handler. The static
 * mListener goes to every SaxEngine call; supportRewardCrad derives a reward-card flag from stored
 * values, and constructMessage splits a multi-size promo Message into one Message per size.
 */
package com.ixvito.mobile.android.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.IxvitoConstants;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.handlers.engine.ConnectionHelper;
import com.ixvito.mobile.android.handlers.engine.Message;
import com.ixvito.mobile.android.handlers.engine.SaxEngine;
import com.ixvito.mobile.android.handlers.engine.SaxListener;
import com.ixvito.mobile.android.landingPageNetworkTasks.NetworkUtils;
import com.ixvito.mobile.android.utils.Logger;
import com.ixvito.mobile.android.utils.Utils;
import com.ixvito.mobile.android.viewcontrollers.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;

/**
 * BannerServices.java class Call the Service classes and parse the details and
 * set thos values to the Database.
 */
public class BannerServices {
	/**
	 * Key under which the scaled promo bitmap is stored in the Message passed to
	 * LocalDb.setPromoDetail.
	 */
	public static final String KEY_PROMO_IMAGE = "promo_image";

	/**
	 * What the handler receives once a configuration load finishes, whether or not anything was
	 * parsed.
	 */
	public static final int STORE_GROUP_NAME_CHANGED = 111;

	/**
	 * Shared by every call; each background run overwrites it with the formatted banner URL before
	 * using it.
	 */
	static String urlString;

	/**
	 * Set to true by mListener when a parse reports success; this class never sets it back to
	 * false.
	 */
	static boolean successFlag = false;

	/**
	 * Set to true by mListener on a parse error and not cleared by this class.
	 */
	static boolean parsingFlag = false;

	/**
	 * Set to true by mListener on a connection error and not cleared by this class.
	 */
	static boolean connectionFlag = false;
	public static String imageFormat;
	/**
	 * Key under which the promo's webPageUrl is stored in the promo Message.
	 */
	public static String keyPromoUrl = "promo_url";
	public static String disContinuedMsg = "";

	private static String TAG = BannerServices.class.getSimpleName();

	/**
	 * Passed to every SaxEngine parse call in this class; it only records which callback fired in
	 * the static flags above.
	 */
	public static SaxListener mListener = new SaxListener() {

		public void parsingSuccess(List<Message> message) {
			successFlag = true;
		}

		public void parsingError(String errMsg) {
			parsingFlag = true;
		}

		public void connectionError(String connErrMsg) {
			connectionFlag = true;
		}
	};

	// Check banner has reward card
	public void supportRewardCrad() {
		// A reward card counts as present only when both the banner's loyalty-card flag and the
		// store's rewards support are true. The loyalty flag is written by
		// bannerConfiguarationDetails (LOYALTY_CARD), so call this after a configuration load to
		// see current values.
		if (LocalDb.isBannerSupportLoyaltyCard()) {
			if (LocalDb.isStoreIDSupportRewards()) {
				LocalDb.setRewardCardPresent(true);
			} else {
				LocalDb.setRewardCardPresent(false);
			}
		} else {
			LocalDb.setRewardCardPresent(false);
		}
	}

	/**
	 * Fetches the banner configuration on a background thread, falling back to
	 * the cached or bundled XML, and stores its values in the database.
	 * 
	 * @param context
	 *            context of the Activity.
	 * @param handler
	 *            notified with STORE_GROUP_NAME_CHANGED when done, may be null.
	 */
	public static void bannerConfiguarationDetails(final Activity context, final Handler handler) {
		// Runnable implementation to fetch default banner config.
		Runnable runner = new Runnable() {

			@Override
			public void run() {

				InputSource inputSource = null;
				BufferedReader br = null;

				// Lives in context.getFilesDir(), the same folder openFileOutput and openFileInput
				// use. So configFile and the filename-based streams below all refer to one file.
				String filename = "defaultBannerConfigInternal.xml";
				File configFile = new File(context.getFilesDir() + "/" + filename);
				InputStream fis = null;
				FileOutputStream fos = null;
				List<Message> msg = null;
				StringBuilder text = null;
				String line;

				// Computed up front; used later to pick the promo image size closest to this
				// device.
				String requiredImgSize = Utils.deviceDensitySpecificBannerImgSize();

				if (LocalDb.getStoreId() == -1) {

					urlString = IxvitoConstants.url + context.getResources().getString(R.string.url_banner_storegroup);

					// Fills the URL template's three placeholders with the banner number resource,
					// the stored store group id and an empty string.
					urlString = String.format(urlString, context.getResources().getString(R.string.banner_no), LocalDb.getStoreGroupId(), "");
				} else {

					urlString = IxvitoConstants.url + context.getResources().getString(R.string.url_banner_storegroup);

					urlString = String.format(urlString, context.getResources().getString(R.string.banner_no), LocalDb.getStoreGroupId(), "");
				}

				if (NetworkUtils.isConnectionAvailable(context)) {
					Log.e(TAG, urlString);
					// First parse goes straight to the service using the unencoded urlString; the
					// raw HTTP request below then refreshes the cached file.
					msg = SaxEngine.INSTANCE.parse(urlString, R.string.url_banner_details, mListener);
					// Makes sure the cache file exists before it is overwritten or read below.
					if (!configFile.exists()) {

						try {
							configFile.createNewFile();
						} catch (Exception e1) {

							e1.printStackTrace();
						}
					}
					Response response = null;
					try {
						// OkHttp GET call
						OkHttpClient client = ConnectionHelper.getHttpClient();
						// Spaces are percent-encoded only for this request; the SaxEngine call
						// above already used the original string.
						urlString = urlString.replaceAll(" ", "%20");
						Request request = new Request.Builder().url(urlString).build();
						response = client.newCall(request).execute();

						Log.v("DEVTAG", "code----" + response.code());

						// On HTTP 200 the body is saved to the cache file and msg keeps the result
						// of the first parse. On any other code the bundled default is copied in
						// and parsed instead.
						if (response.code() == 200) {
							InputSource responseSource = new InputSource(response.body().byteStream());

							// On every successful service call the XML data is
							// updated to "defaultBannerConfigInternal.xml" in
							// files directory
							try {
								fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
								byte[] buff = new byte[1024];
								int ch;
								// Copies the response body to the cache file in chunks of up to
								// 1024 bytes; ch is the number of bytes actually read each time.
								while ((ch = responseSource.getByteStream().read(buff)) != -1) {
									fos.write(buff, 0, ch);
								}

							} catch (Exception e) {
								e.printStackTrace();
								// A failed copy deletes the file so a partly written XML is not
								// read by the fallbacks below.
								context.deleteFile(filename);

							}

						} else {
							fis = context.getResources().openRawResource(R.raw.defaultbannerconfig);
							fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
							StringBuffer buff = new StringBuffer(1024);
							int ch;
							// Reads the bundled default XML one byte at a time into buff, then
							// writes it to the cache file, replacing the previous contents.
							while ((ch = fis.read()) != -1) {
								buff.append((char) ch);
							}
							fos.write(buff.toString().getBytes());

							fis.close();
							// Reopens the file just written so the parser reads the cached copy as
							// UTF-8.
							fis = context.openFileInput(filename);
							Reader reader = new InputStreamReader(fis, "UTF-8");
							inputSource = new InputSource(reader);
							text = new StringBuilder(1024);

							br = new BufferedReader(new FileReader(configFile));
							while ((line = br.readLine()) != null) {
								text.append(line);
								text.append('\n');
							}
							// This result replaces the one from the service parse above.
							msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(inputSource, R.string.banner_config_internal, mListener);
						}

					} catch (Exception e) {

						e.printStackTrace();
					} finally {
						// Closes everything that was opened on this path; each stream is checked
						// for null because the exception may have come before it was opened.
						try {
							if (response != null) {
								response.close();
							}
							if (br != null) {
								br.close();
							}
							if (fis != null) {
								fis.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				} else {

					// If not connected get the previous xml from
					// "defaultBannerConfigInternal.xml" from files directory
					if (!configFile.exists()) {

						try {
							configFile.createNewFile();
						} catch (Exception e) {

							e.printStackTrace();
						}

						// raw folder

						try {
							fis = context.getResources().openRawResource(R.raw.defaultbannerconfig);
							fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
							StringBuffer buff = new StringBuffer(1024);

							int ch;
							while ((ch = fis.read()) != -1) {
								buff.append((char) ch);
							}
							fos.write(buff.toString().getBytes());

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								fis.close();
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						try {
							// Offline with a cached file: parse the copy left by the last
							// successful download or seeding.
							fis = context.openFileInput(filename);

							Reader reader = new InputStreamReader(fis, "UTF-8");
							inputSource = new InputSource(reader);

							text = new StringBuilder(1024);
							br = new BufferedReader(new FileReader(configFile));
							while ((line = br.readLine()) != null) {
								text.append(line);
								text.append('\n');
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(inputSource, R.string.banner_config_internal, mListener);
						Utils.closeQuietly(fis);
					}
				}

				// Nothing was parsed yet, for example on the offline seeding path or after an
				// exception: parse the cached file.
				if (msg == null) {

					try {
						fis = context.openFileInput(filename);

						// read data from stream and parse
						Reader reader = new InputStreamReader(fis, "UTF-8");
						inputSource = new InputSource(reader);

					} catch (Exception ex) {

					}
					msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(inputSource, R.string.banner_config_internal, mListener);
					Utils.closeQuietly(fis);
				}

				// An empty result is treated like a missing one, and the cached file is parsed
				// again.
				if (msg != null && msg.size() == 0) {

					try {
						fis = context.openFileInput(filename);

						// read data from stream and parse
						Reader reader = new InputStreamReader(fis, "UTF-8");
						inputSource = new InputSource(reader);

					} catch (Exception ex) {

					}

					msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(inputSource, R.string.banner_config_internal, mListener);
					Utils.closeQuietly(fis);
				}

				// Config belongs to another banner: fall back to the stored file
				if (msg != null && msg.size() > 0 && !Utils.isStringNull(msg.get(0).getString("bannerId"))
						&& !msg.get(0).getString("bannerId").equalsIgnoreCase(context.getResources().getString(R.string.banner_no))) {

					try {
						fis = context.openFileInput(filename);

						// read data from stream and parse
						Reader reader = new InputStreamReader(fis, "UTF-8");
						inputSource = new InputSource(reader);

					} catch (Exception ex) {

					}

					msg = SaxEngine.INSTANCE.parseDefaultBannerConfig(inputSource, R.string.banner_config_internal, mListener);
					Utils.closeQuietly(fis);
				}

				Log.v("DEVTAG", String.valueOf(msg));

				// Only a non-empty result updates LocalDb; otherwise the values from earlier loads
				// stay as they were.
				if (msg != null && msg.size() > 0) {
					// String-valued flags are stored as given and default to "false" when absent.
					// Boolean flags further down are true only for a case-insensitive "true"; any
					// other value or an absent key gives false.
					if (!Utils.isStringNull(msg.get(0).getString("PRINT_COUPONS"))) {

						LocalDb.setBannerSupportPrintCoupons(msg.get(0).getString("PRINT_COUPONS"));
					} else {
						LocalDb.setBannerSupportPrintCoupons("false");
					}
					// HIDE ICONS

					if (!Utils.isStringNull(msg.get(0).getString("HIDE_ICONS"))) {

						LocalDb.setBannerSupportHideIconsValue(msg.get(0).getString("HIDE_ICONS"));
					} else {
						LocalDb.setBannerSupportHideIconsValue("false");
					}

					// SplashScreen

					if (!Utils.isStringNull(msg.get(0).getString("SPLASH_ANDROID"))) {

						// Splash values are written only when present, so a missing key keeps the
						// previously stored splash key or URL.
						LocalDb.setSplashScreenKey(msg.get(0).getString("SPLASH_ANDROID"));
					}
					if (!Utils.isStringNull(msg.get(0).getString("SPLASH_URL"))) {

						LocalDb.setSplashScreenUrl(msg.get(0).getString("SPLASH_URL"));
					}

					// PROLOGIC_CRM marks an independent banner
					if (!Utils.isStringNull(msg.get(0).getString("PROLOGIC_CRM"))) {

						if (msg.get(0).getString("PROLOGIC_CRM").equalsIgnoreCase("true")) {
							LocalDb.setIndependentBanner(true);

						} else {
							LocalDb.setIndependentBanner(false);
						}
					} else {
						LocalDb.setIndependentBanner(false);
					}

					if (!Utils.isStringNull(msg.get(0).getString("CARD_MAILING"))) {

						if (msg.get(0).getString("CARD_MAILING").equalsIgnoreCase("true")) {
							LocalDb.setBannerCardMailing(true);

						} else {
							LocalDb.setBannerCardMailing(false);
						}
					} else {
						LocalDb.setBannerCardMailing(false);
					}

					if (!Utils.isStringNull(msg.get(0).getString("PHONE_NUM_PROMPT"))) {

						if (msg.get(0).getString("PHONE_NUM_PROMPT").equalsIgnoreCase("true")) {
							LocalDb.setBannerPhoneNoPrompt(true);

						} else {
							LocalDb.setBannerPhoneNoPrompt(false);
						}
					} else {
						LocalDb.setBannerPhoneNoPrompt(false);
					}

					if (!Utils.isStringNull(msg.get(0).getString("PHONE_NUM_ALTID"))) {

						if (msg.get(0).getString("PHONE_NUM_ALTID").equalsIgnoreCase("true")) {
							LocalDb.setPhoneNoAltId(true);

						} else {
							LocalDb.setPhoneNoAltId(false);
						}
					} else {
						LocalDb.setPhoneNoAltId(false);
					}

					Iterator<Message> itr = msg.iterator();
					// Only the first parsed Message is inspected for a promo; a promoList that is
					// not a List leaves the stored promo detail unchanged.
					if (itr.hasNext()) {
						Message m = itr.next();

						Object obj = m.getValue("promoList");

						if (obj instanceof List) {
							List<Message> bannerSpecificMessageList = (List<Message>) m.getValue("promoList");

							Message filteredMsg;
							// With several promos, the list is sorted by startDate and
							// Utils.findDuplicatItem is applied on that key. A single item is
							// taken as is; otherwise the items are sorted and filtered again on
							// endDate and the first one left is used.
							if (bannerSpecificMessageList.size() > 1) {

								Utils.sortByDate(bannerSpecificMessageList, "startDate");
								List<Message> duplicatItem = Utils.findDuplicatItem(bannerSpecificMessageList, "startDate");

								if (duplicatItem.size() == 1) {
									filteredMsg = duplicatItem.get(0);
								} else {
									Utils.sortByDate(duplicatItem, "endDate");
									duplicatItem = Utils.findDuplicatItem(duplicatItem, "endDate");
									filteredMsg = duplicatItem.get(0);
								}
							} else {
								filteredMsg = bannerSpecificMessageList.get(0);
							}

							// imageSize holds newline-separated sizes. The index string returned
							// for the device size becomes the key suffix: a result of "2" reads
							// "imageUrl-2".
							String[] imgSiz = filteredMsg.getString("imageSize").split("\n");
							String imgIndex = Utils.findingNarestValueIndex(imgSiz, requiredImgSize);
							String reqImgSiz = imgIndex;
							String imgUrl = filteredMsg.getString("imageUrl" + "-" + reqImgSiz);
							String promoUrl = filteredMsg.getString("webPageUrl");
							String description = filteredMsg.getString("description");

							Bitmap bitmap = null;
							try {

								// A failed download only logs; bitmap stays null and the promo is
								// still stored with its URL and description.
								bitmap = ConnectionHelper.loadImageFromUrl(imgUrl);

							} catch (MalformedURLException e) {

								Logger.printStackTrace(e);
							} catch (ClientProtocolException e) {

								Logger.printStackTrace(e);
							} catch (IOException e) {

								Logger.printStackTrace(e);
							}

							Message promoMsg = new Message();
							float width_dp = Utils.getScreenWidth();
							// Converts a 74 dp height to pixels. If getDeviceDensity returns 320,
							// this is 74 / (160 / 320) = 74 / 0.5 = 148.
							float hight_dp = 74 / (160.0F / Utils.getDeviceDensity());
							if (bitmap != null) {
								// Scaled without filtering to the screen width and computed
								// height, both rounded to whole pixels.
								bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width_dp), Math.round(hight_dp), false);
							}

							promoMsg.setBitmap(KEY_PROMO_IMAGE, bitmap);
							promoMsg.setValue(keyPromoUrl, promoUrl);
							promoMsg.setValue("description", description);

							LocalDb.setPromoDetail(promoMsg);
						}

					}

					// The first Message is stored, then read back; the flags below come from the
					// stored copy, apart from ADDRESS, which is read from msg.
					LocalDb.setBannerDetails(msg.get(0));
					Log.e(TAG, " MESSAGE =" + msg.get(0));
					Message message = LocalDb.getBannerDetail();

					if (!Utils.isStringNull(message.getString("BARCODE_SCANNER"))) {

						if (message.getString("BARCODE_SCANNER").equalsIgnoreCase("true")) {
							LocalDb.setBannerSupportBarCodeScanner(true);

						} else {
							LocalDb.setBannerSupportBarCodeScanner(false);
						}
					} else {
						LocalDb.setBannerSupportBarCodeScanner(false);
					}
					if (!Utils.isStringNull(message.getString("PREFERRED_REWARDS"))) {

						LocalDb.setBannerSupportPreferredRewards(message.getString("PREFERRED_REWARDS"));
					} else {
						LocalDb.setBannerSupportPreferredRewards("false");
					}

					if (!Utils.isStringNull(message.getString("DIGITAL_COUPONS"))) {

						LocalDb.setBannerSupportDigitalCoupons(message.getString("DIGITAL_COUPONS"));
					} else {
						LocalDb.setBannerSupportDigitalCoupons("false");
					}
					if (!Utils.isStringNull(message.getString("LOYALTY_CARD"))) {

						if (message.getString("LOYALTY_CARD").equalsIgnoreCase("true")) {
							LocalDb.setBannerSupportLoyaltyCard(true);
						} else {
							LocalDb.setBannerSupportLoyaltyCard(false);
						}
					} else {
						LocalDb.setBannerSupportLoyaltyCard(false);
					}
					if (!Utils.isStringNull(message.getString("COUPON_SORTING"))) {

						if (message.getString("COUPON_SORTING").equalsIgnoreCase("true")) {
							LocalDb.setBannerSupportCouponSorting(true);
						} else {
							LocalDb.setBannerSupportCouponSorting(false);
						}
					} else {
						LocalDb.setBannerSupportCouponSorting(false);
					}
					if (!Utils.isStringNull(message.getString("COUPON_FILTERING"))) {

						if (message.getString("COUPON_FILTERING").equalsIgnoreCase("true")) {
							LocalDb.setBannerSupportCouponFiltering(true);
						} else {
							LocalDb.setBannerSupportCouponFiltering(false);
						}
					} else {
						LocalDb.setBannerSupportCouponFiltering(false);
					}
					if (!Utils.isStringNull(message.getString("PRODUCT_SCANNER"))) {

						if (message.getString("PRODUCT_SCANNER").equalsIgnoreCase("true")) {
							LocalDb.setBannerSupportProductScan(true);
						} else {
							LocalDb.setBannerSupportProductScan(false);
						}
					} else {
						LocalDb.setBannerSupportProductScan(false);
					}

					if (!Utils.isStringNull(message.getString("FEEDBACK_EMAIL"))) {

						LocalDb.setFeedbackEmailId(message.getString("FEEDBACK_EMAIL"));
					}

					if (!Utils.isStringNull(message.getString("WEEKLY_AD_THUMBNAIL"))) {

						LocalDb.setWeeklyAdThumbnail(message.getString("WEEKLY_AD_THUMBNAIL"));
					}
					if (!Utils.isStringNull(message.getString("DIRECT_MAIL"))) {

						LocalDb.setDirectMail(message.getString("DIRECT_MAIL"));
					} else {
						LocalDb.setDirectMail("false");
					}
					if (!Utils.isStringNull(message.getString("SMS"))) {

						if (message.getString("SMS").equalsIgnoreCase("true")) {
							LocalDb.setDisplaySMS(true);
						} else {
							LocalDb.setDisplaySMS(false);
						}
					} else {
						LocalDb.setDisplaySMS(false);
					}
					if (!Utils.isStringNull(message.getString("LOYALTY_CARD_NAME"))) {

						LocalDb.setLoyaltyCardName(message.getString("LOYALTY_CARD_NAME"));
					}

					// Writes PREFERRED_REWARDS again with the same rule as above, so its stored
					// value does not change.
					if (!Utils.isStringNull(message.getString("PREFERRED_REWARDS"))) {

						LocalDb.setBannerSupportPreferredRewards(message.getString("PREFERRED_REWARDS"));
					} else {
						LocalDb.setBannerSupportPreferredRewards("false");
					}

					if (!Utils.isStringNull(message.getString("FUEL_REWARDS"))) {

						LocalDb.setBannerSupportFuelRewards(message.getString("FUEL_REWARDS"));
					} else {
						LocalDb.setBannerSupportFuelRewards("false");
					}

					if (!Utils.isStringNull(message.getString("FACEBOOK_LOGIN"))) {

						LocalDb.setBannerSupportFacebookLogin(message.getString("FACEBOOK_LOGIN"));
					} else {
						LocalDb.setBannerSupportFacebookLogin("false");
					}

					if (!Utils.isStringNull(message.getString("VIEW_CARD"))) {

						LocalDb.setBannerSupportViewCard(message.getString("VIEW_CARD"));
					} else {
						LocalDb.setBannerSupportViewCard("false");
					}

					if (!Utils.isStringNull(message.getString("STORE_RADIUS"))) {

						LocalDb.setValStoreRadius(message.getString("STORE_RADIUS"));
					} else {
						// Without STORE_RADIUS the stored radius becomes "1.0".
						LocalDb.setValStoreRadius("1.0");
					}

					if (!Utils.isStringNull(message.getString("QUICK_REFILL"))) {

						LocalDb.setBannerSupportRefillPrescriptions(message.getString("QUICK_REFILL"));
					} else {
						LocalDb.setBannerSupportRefillPrescriptions("false");
					}

					if (!Utils.isStringNull(message.getString("IMAGE_FORMAT"))) {

						LocalDb.setImageFormat(message.getString("IMAGE_FORMAT"));
					} else {
						// Without IMAGE_FORMAT the stored format becomes "CQ5".
						LocalDb.setImageFormat("CQ5");
					}
					// Written only when the value is exactly "15"; any other value, or no value,
					// leaves the stored cache setting as it was.
					if ("15".equalsIgnoreCase(message.getString("CACHE_CIRCULAR"))) {

						LocalDb.setCacheCircular("15");
					}
					// Banner id
					if (!Utils.isStringNull(message.getString("bannerid"))) {
						Log.e("BANNER ID SET: ", message.getString("bannerid"));
						IxvitoConstants.setBannerId(message.getString("bannerid"));
					}

					if (!Utils.isStringNull(msg.get(0).getString("ADDRESS"))) {

						LocalDb.setBannerAddress(msg.get(0).getString("ADDRESS"));
					}
					if (!Utils.isStringNull(message.getString("NOT_ON_CARD_FILTER"))) {
						LocalDb.setNotOnMyCardFlag(message.getString("NOT_ON_CARD_FILTER"));
					} else {
						LocalDb.setNotOnMyCardFlag("false");
					}

					if (!Utils.isStringNull(message.getString("DEFAULT_COUPON_SORT"))) {
						LocalDb.setDefaultCouponSort(message.getString("DEFAULT_COUPON_SORT"));
					} else {
						LocalDb.setDefaultCouponSort("default");
					}

					if (!Utils.isStringNull(message.getString("PRIV_POLICY_VER"))) {
						LocalDb.setPrivacyPolicyVerNoFromAdminConsole(message.getString("PRIV_POLICY_VER"));
					} else {
						// Missing policy and terms versions are stored as "0.0".
						LocalDb.setPrivacyPolicyVerNoFromAdminConsole("0.0");
					}

					if (!Utils.isStringNull(message.getString("TOU_VER"))) {
						LocalDb.setTermsOfUseVerNoFromAdminConsole(message.getString("TOU_VER"));
					} else {
						LocalDb.setTermsOfUseVerNoFromAdminConsole("0.0");
					}

					if (!Utils.isStringNull(message.getString("ORDER_ONLINE"))) {
						// Boolean.parseBoolean yields true only for a case-insensitive "true", so
						// values such as "yes" store false.
						LocalDb.setShowEcommerceLink(Boolean.parseBoolean(message.getString("ORDER_ONLINE")));
					} else {
						LocalDb.setShowEcommerceLink(false);
					}
				}
				// Sent after every LocalDb write above, on every path including when nothing was
				// parsed; the handler runs the message on its own thread.
				if (handler != null) {
					handler.sendEmptyMessage(STORE_GROUP_NAME_CHANGED);

				}
				// The "versionUpdate" local broadcast goes out only when the user is logged in and
				// the caller is the splash screen.
				if (LocalDb.isLoggedIn() && context instanceof SplashScreenActivity) {
					Intent intent = new Intent("versionUpdate");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
		};
		// The work runs on a new thread, so LocalDb is not yet updated when this method returns;
		// wait for the handler message instead.
		new Thread(runner).start();
	}

	/**
	 * Returns null when msg is null or its imageSize is empty; otherwise returns one Message per
	 * size.
	 */
	public static List<Message> constructMessage(Message msg) {
		List<Message> lst = null;

		if (msg != null) {
			String rawImgSiz = msg.getString("imageSize");
			String[] imgSiz = null;
			String imgURl;
			String promoURL;
			String startDate;
			String endDate;
			String status;
			Message newMessage;

			if (!Utils.isStringNull(rawImgSiz)) {
				// For imageSize "a\nb", the loop builds two Messages: one reads "imageUrl-a",
				// "webPageUrl-a" and so on, the other the "-b" keys.
				imgSiz = rawImgSiz.split("\n");
				// Capacity matches the number of sizes, since exactly one Message is added per
				// size.
				lst = new Vector<Message>(imgSiz.length);
			}

			if (imgSiz != null) {
				for (String iSiz : imgSiz) {

					newMessage = new Message();

					imgURl = msg.getString("imageUrl" + "-" + iSiz);
					promoURL = msg.getString("webPageUrl" + "-" + iSiz);
					startDate = msg.getString("startDate" + "-" + iSiz);
					endDate = msg.getString("endDate" + "-" + iSiz);
					status = msg.getString("status" + "-" + iSiz);

					// Each new Message stores its values under the plain key names, without the
					// size suffix, and keeps its size under "imageSize".
					newMessage.setValue("imageSize", iSiz);
					newMessage.setValue("imageUrl", imgURl);
					newMessage.setValue("webPageUrl", promoURL);
					newMessage.setValue("startDate", startDate);
					newMessage.setValue("endDate", endDate);
					newMessage.setValue("status", status);
					lst.add(newMessage);
				}
			}
		}
		return lst;
	}
}
