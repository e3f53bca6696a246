package com.ralvevan.mybustrip.net;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.core.Constants.WebServiceMethod;
import com.ralvevan.mybustrip.parser.Parser;
import com.ralvevan.mybustrip.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Utility to make SOAP calls, parse their response and return results to the
 * caller. Also includes a base class for an easy asynchronous service using
 * {@link IntentService}.
 * 
 */
public abstract class DownloadUtils {

	/**
	 * Passed to HttpTransportSE as its timeout; 15 * 1000 = 15000 ms.
	 */
	private static final int TIMEOUT_MS = 15 * 1000;
	public static final String ERROR_MESSAGE = "error_message";
	public static final String ERROR_CODE = "error_code";
	private static final boolean DEBUG_SOAP_REQUEST_RESPONSE = false;

	/**
	 * Make the soap call and parse it. May raise an exception if connection
	 * fails or errors occur.
	 * 
	 * @param context
	 * @param url
	 * @param namespace
	 * @param wMethod
	 * @param params
	 * @param extras
	 * @param parser
	 * @return status code
	 * @throws Exception
	 */
	public static int makeSoapCall(final Context context, final String url,
			final String namespace, final WebServiceMethod wMethod,
			final HashMap<String, Object> params, final Bundle extras,
			final Parser parser) throws Exception {
		final SoapObject soapObject = new SoapObject(namespace,
				wMethod.methodName);

		// The SoapObject that will contain our soap string.
		if (params != null) {
			final String authentificationCode = ConfigurationManager
					.getMD5Code();
			// The id is always sent with an "a" prefix before the stored uuid.
			final String uuid = "a" + ConfigurationManager.getUuid();

			// Add parameter to the web service.
			params.put("code", authentificationCode);
			params.put("id", uuid);

			// Runs after "code" and "id" are added, so the caller's map is changed and those two
			// entries are sent too. HashMap gives no fixed order, so SOAP property order varies
			// between calls.
			for (final HashMap.Entry<String, Object> entry : params.entrySet()) {
				// "stopRefs" is wrapped in a KvmSerializable so it is serialized as a nested
				// element; every other value is sent as its toString(), which throws on a null
				// value.
				if (entry.getKey().equals("stopRefs")) {
					final GetStopsOnArrivalRequest req = new GetStopsOnArrivalRequest();
					req.name = entry.getValue().toString();
					final PropertyInfo pi = new PropertyInfo();
					pi.setType(GetStopsOnArrivalRequest.class);
					pi.setName("stopRefs");
					pi.setValue(req);
					soapObject.addProperty(pi);
				} else {
					soapObject.addProperty(entry.getKey(), entry.getValue()
							.toString());
				}
			}
		}

		// envelope to transmit the SoapObject to the URL
		final SoapSerializationEnvelope envelope = getEnvelope(soapObject);
		final HttpTransportSE httpTransport = getHttpTransportSE(url);
		List<HeaderProperty> headerList = null;
		// Stays EXCEPTION unless the parser runs; every exception caught below is swallowed, so
		// callers see this status rather than a thrown exception from the call itself.
		int ret = Status.EXCEPTION;

		try {
			final ConfigurationManager config = ConfigurationManager
					.getInstance(context);
			// An empty stored SessionId becomes null, so the header below is then sent as
			// "ASP.NET_SessionId=null".
			final String cookie = (!TextUtils.isEmpty(config.getString(
					"SessionId",
					"")) ? config.getString("SessionId", "")
					: null);
			Log.d(DownloadUtils.class.getSimpleName() + " / makeSoapCall",
					"SessionId is " + cookie);

			// This condition never holds, so the session cookie is always sent.
			if ((wMethod == Constants.WebServiceMethod.FIND_PUBLIC_SERVICES)
					&& (wMethod == Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS)
					&& (wMethod == Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET)) {
				callWithRetry(httpTransport, namespace + wMethod.methodName,
						envelope, null, 0);
			} else {
				final ArrayList<HeaderProperty> headers = new ArrayList<>();
				headers.add(new HeaderProperty("Cookie", "ASP.NET_SessionId="
						+ cookie));

				headerList = callWithRetry(httpTransport, namespace
						+ wMethod.methodName, envelope, headers, 0);
			}

			testHttpResponse(httpTransport);

			final SoapObject soapResult = (SoapObject) envelope.getResponse();

			if ((wMethod == Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE)
					|| (wMethod == Constants.WebServiceMethod.GET_STOPS_FOR_POI)
					|| (wMethod == Constants.WebServiceMethod.FIND_PUBLIC_SERVICES)
					|| (wMethod == Constants.WebServiceMethod.GET_STOPS_NEAR_POSTCODE)
					|| (wMethod == Constants.WebServiceMethod.GET_STOPS_NEAR_POINT)
					|| (wMethod == Constants.WebServiceMethod.GET_VEHICLES_NEAR_POINT)) {
				// headerList is only assigned when the Cookie header branch runs; since the branch
				// above is never taken, it is non-null here, but making that condition reachable
				// would throw NullPointerException for these methods.
				for (int i = 0; i < headerList.size(); i++) {
					final String key = headerList.get(i).getKey();
					final String value = headerList.get(i).getValue();
					if ((key != null) && key.equalsIgnoreCase("set-cookie")) {
						final String myCookie = headerList.get(i).getValue();
						// Takes the text after the first '=' and before the next ';', e.g.
						// "ASP.NET_SessionId=abc123; path=/" gives "abc123". A value with no ';'
						// is taken to its end.
						final String substring = myCookie
								.substring(myCookie.indexOf("=") + 1);
						final String id_session_server = substring.indexOf(";") < 0 ? substring
								: substring.substring(0, substring.indexOf(";"));
						Log.d(DownloadUtils.class.getSimpleName()
								+ " / makeSoapCall", "New session id = "
								+ id_session_server);
						config.storeString("SessionId",
								id_session_server);

						// Only the first Set-Cookie header is used; later ones are ignored.
						break;
					}
				}
			}
			ret = parser.parse(context, soapResult, extras);
		} catch (final SocketTimeoutException e) {
			Log.e("SocketTimeoutException");
		} catch (final IOException e) {
			Log.e("IOException");
			e.printStackTrace();
		} catch (final Exception e) {
			// other exception
			Log.e("Exception");
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Calls the service, retrying up to three more times unless the call
	 * times out.
	 * 
	 * @param httpTransport
	 * @param namespace
	 * @param envelope
	 * @param headers
	 * @param attempts
	 * @return the response headers
	 * @throws Exception
	 */
	private static List<HeaderProperty> callWithRetry(
			final HttpTransportSE httpTransport, final String namespace,
			final SoapSerializationEnvelope envelope,
			final ArrayList<HeaderProperty> headers, final int attempts)
					throws Exception {
		List<HeaderProperty> ret = new ArrayList<>();
		try {
			if (headers == null) {
				// The headerless call keeps ret empty, so callers get no response headers on this
				// path.
				httpTransport.call(namespace, envelope);
			} else {
				ret = httpTransport.call(namespace, envelope, headers);
			}
			return ret;
		} catch (final Exception e) {
			e.printStackTrace();
			// A timeout is never retried: the connection is closed and the exception goes straight
			// up, where makeSoapCall logs it and returns Status.EXCEPTION.
			if (e instanceof SocketTimeoutException) {
				// SocketTimeoutException, don't retry
				httpTransport.getServiceConnection().disconnect();
				throw e;
			} else {
				// attempts starts at 0, so one call plus at most three retries, four tries in all,
				// before the last exception is rethrown.
				if (attempts >= 3) {
					throw e;
				} else if (headers == null) {
					return callWithRetry(httpTransport, namespace, envelope,
							null, attempts + 1);
				} else {
					return callWithRetry(httpTransport, namespace, envelope,
							headers, attempts + 1);
				}
			}

		}
	}

	public static int execute(final Context context,
			final WebServiceMethod wMethod, final String url,
			final String namespace, final HashMap<String, Object> params,
			final Bundle extras, final Parser parser) throws Exception {
		// Short pause before each request.
		Thread.sleep(500);

		return makeSoapCall(context, url, namespace, wMethod, params, extras,
				parser);
	}

	/**
	 * Transform an {@link InputStream} in a {@link String}.
	 * 
	 * @param inputStream
	 * @return the corresponding string
	 */
	public static String convertStreamToString(final InputStream inputStream)
			throws Exception {
		final BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = null;
		final StringBuilder total = new StringBuilder();
		while ((line = br.readLine()) != null) {
			total.append(line);
		}
		// Lines are joined without their line breaks. The stream is not closed if readLine throws.
		inputStream.close();
		return total.toString();
	}

	/**
	 * Build a {@link Bundle} that will contains the error code and error
	 * message.
	 * 
	 * @param code
	 *            The error code. Integer.
	 * @param message
	 *            The error message.
	 * @return the initialized {@link Bundle}.
	 */
	public static Bundle createErrorResult(final int code,
			final String message) {
		final Bundle result = new Bundle();
		result.putInt(ERROR_CODE, code);
		result.putString(ERROR_MESSAGE, message);
		return result;
	}

	/**
	 * Turns off the debug mode of an HttpTransportSE once its response has
	 * been read.
	 * 
	 * @param httpTransport
	 */
	private static final void testHttpResponse(
			final HttpTransportSE httpTransport) {
		// Must run after the call: turning debug off before it would drop the request and response
		// dumps for this call.
		httpTransport.debug = DEBUG_SOAP_REQUEST_RESPONSE;
	}

	/**
	 * Creates the envelope.
	 * 
	 * @param soapObject
	 * @return the envelope for the soapObject
	 */
	private static final SoapSerializationEnvelope getEnvelope(
			final SoapObject soapObject) {
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Matches the .NET service's expected encoding, which the ASP.NET session cookie also
		// points to.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		return envelope;
	}

	/**
	 * Creates an {@link HttpTransportSE} to send to the url.
	 * 
	 * @param url
	 * @return the {@link HttpTransportSE} to send to the url
	 */
	private static final HttpTransportSE getHttpTransportSE(final String url) {
		final HttpTransportSE httpTransport = new HttpTransportSE(url,
				TIMEOUT_MS);
		// Debug stays on for the call so the request and response dumps are kept; testHttpResponse
		// sets it back afterwards.
		httpTransport.debug = true;
		httpTransport
				.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
		return httpTransport;
	}

	/**
	 * Request for GetStopsOnArrivalRequest object.
	 * 
	 */
	public static class GetStopsOnArrivalRequest implements KvmSerializable {
		public String name;

		/**
		 * Every index maps to the single name field, matching a count of 1.
		 */
		@Override
		public Object getProperty(final int index) {
			return name;
		}

		@Override
		public int getPropertyCount() {
			return 1;
		}

		@Override
		public void getPropertyInfo(final int index,
				@SuppressWarnings("rawtypes") final Hashtable properties,
				final PropertyInfo info) {
			info.type = String.class;
			// The one child element is written as "string".
			info.name = "string";
		}

		@SuppressWarnings("hiding")
		@Override
		public void setProperty(final int index, final Object name) {
			this.name = name.toString();
		}
	}

	/**
	 * Error code.
	 * 
	 */
	public static class Error {
		public static final int SERVER_ERROR = 1;
		public static final int INTERNET_ERROR = 0;
	}

	/**
	 * Status code.
	 * 
	 */
	public static class Status {
		public static final int EXCEPTION = 2;
		public static final int ERROR = -1;
		public static final int OK = 0;
		public static final int RUNNING = 1;
	}

	public static class ParamBuilder {

		private HashMap<String, String> mParams = new HashMap<>();

		public ParamBuilder addParam(final String key, final String value) {
			mParams.put(key, value);
			return this;
		}

		public String build() {
			final StringBuilder res = new StringBuilder();
			final Iterator<Map.Entry<String, String>> iterator = mParams
					.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, String> entry = iterator.next();
				res.append(entry.getKey());
				res.append('=');
				res.append(entry.getValue());
				// Writes '&' only between pairs, e.g. {a=1, b=2} gives "a=1&b=2" in HashMap order;
				// values are not URL-encoded.
				if (iterator.hasNext()) {
					res.append('&');
				}
			}
			return res.toString();
		}

	}

	public abstract static class Callback extends ResultReceiver {

		public Callback() {
			super(putHandlerIfNeccessary());
		}

		/**
		 * Detect if we must give a {@link Handler} to the receiver. If the user
		 * if on the UI thread, we must create a new {@link Handler}.
		 * 
		 * @return a {@link Handler} or null
		 */
		private static Handler putHandlerIfNeccessary() {
			// On the main thread a Handler is created so results come back on that thread;
			// elsewhere null is passed and ResultReceiver runs onReceiveResult on the sending
			// thread.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				return new Handler();
			}
			return null;
		}

		@Override
		protected void onReceiveResult(final int resultCode,
				final Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Unknown codes fall through silently, including any status a Parser returns other
			// than the four below.
			switch (resultCode) {
			case Status.OK:
				onSuccess(resultData);
				break;

			// Expects the Bundle from createErrorResult; without ERROR_CODE, getInt gives 0, the
			// same as INTERNET_ERROR.
			case Status.ERROR:
				onError(resultData.getInt(DownloadUtils.ERROR_CODE),
						resultData.getString(DownloadUtils.ERROR_MESSAGE));
				break;

			case Status.EXCEPTION:
				onException();
				break;

			case Status.RUNNING:
				// Reads a static field set by the service, so with several services or requests it
				// holds the most recent intent.
				onStarted(AbstractDownloadService.callbackIntent);
				break;
			}
		}

		public int getId() {
			return 0;
		}

		public abstract void onStarted(Intent intent);

		public abstract void onSuccess(Bundle resultData);

		public abstract void onError(int errorCode, String message);

		public abstract void onException();

	}

	/**
	 * Builder class to make a soap request by following {@link WebServiceMethod}
	 * specifications.
	 * 
	 */
	public static class RequestBuilder {

		private WebServiceMethod wMethod;
		private String mNamespace;
		private HashMap<String, Object> mParams;
		private String mUrl;
		private Parser mParser;
		private Callback mCallback;

		/**
		 * @param method
		 *            a {@link WebServiceMethod} value
		 * @return a {@link RequestBuilder}
		 */
		public RequestBuilder setMethod(final WebServiceMethod method) {
			wMethod = method;
			// setMethod resets the namespace, so setNamespace must come after it to take effect.
			mNamespace = "http://www.busdata.example/";
			return this;
		}

		/**
		 * {@link #setMethod(WebServiceMethod)} sets a default namespace but you
		 * can overwrite it if needed.
		 * 
		 * @param namespace
		 * @return a {@link RequestBuilder}
		 */
		public RequestBuilder setNamespace(final String namespace) {
			mNamespace = namespace;
			return this;
		}

		/**
		 * Each web service implementation has its own params.
		 * 
		 * @param params
		 * @return a {@link RequestBuilder}
		 */
		public RequestBuilder setParams(final HashMap<String, Object> params) {
			mParams = params;
			return this;
		}

		/**
		 * The version of the {@link Parser} depends of which
		 * {@link WebServiceMethod} we want to call.
		 * 
		 * @param parserType
		 * @return a {@link RequestBuilder}
		 */
		public RequestBuilder setParser(
				final Class<? extends Parser> parserType) {
			try {
				// Needs a public no-argument constructor; on failure mParser stays as it was,
				// which may be null, and the request is still sent.
				mParser = parserType.newInstance();

			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * @param callback
		 * @return a {@link RequestBuilder}
		 */
		public RequestBuilder setCallback(final Callback callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * Execute the request with the settings of this builder.
		 * 
		 * @param context
		 * @param downloadService
		 */
		public void execute(final Context context,
				final Class<? extends DownloadUtils.AbstractDownloadService> downloadService) {
			mUrl = context.getResources().getString(R.string.main_request_url);
			Log.d("Request URL test", mUrl);
			if (mUrl == null) {
				return;
			}
			// Extras keys and action are private to AbstractDownloadService, so only this builder
			// can fill them.
			final Intent i = new Intent(context, downloadService)
					.setAction(AbstractDownloadService.ACTION)
					.putExtra(AbstractDownloadService.EXTRA_METHOD, wMethod)
					.putExtra(AbstractDownloadService.EXTRA_URL, mUrl)
					.putExtra(AbstractDownloadService.EXTRA_NAMESPACE,
							mNamespace)
					.putExtra(AbstractDownloadService.EXTRA_PARAMS, mParams)
					.putExtra(AbstractDownloadService.EXTRA_CALLBACK, mCallback)
					.putExtra(AbstractDownloadService.EXTRA_PARSER, mParser);
			context.startService(i);
		}

	}

	/**
	 * Customable asynchronous service using {@link IntentService}. Give a new
	 * name to your service in the constructor.
	 * 
	 */
	@SuppressLint("Registered")
	public abstract static class AbstractDownloadService extends IntentService {
		private static final String EXTRA_CALLBACK = "receiver";
		private static final String EXTRA_METHOD = "method";
		private static final String EXTRA_URL = "url";
		private static final String EXTRA_NAMESPACE = "namespace";
		private static final String EXTRA_PARAMS = "params";
		private static final String EXTRA_PARSER = "parser";

		/**
		 * The action is built from the simple name of the base class, so it is the same for every
		 * subclass.
		 */
		private static final String ACTION = "com.webservice."
				+ AbstractDownloadService.class.getSimpleName();

		private ResultReceiver callback;
		static Intent callbackIntent;

		public AbstractDownloadService(final String name) {
			super(name);
		}

		@Override
		protected void onHandleIntent(final Intent intent) {
			// Kept static so Callback can pass it to onStarted.
			callbackIntent = intent;
			callback = intent.getParcelableExtra(EXTRA_CALLBACK);
			final WebServiceMethod wMethod = (WebServiceMethod) intent
					.getSerializableExtra(EXTRA_METHOD);
			final String url = intent.getStringExtra(EXTRA_URL);
			final String namespace = intent.getStringExtra(EXTRA_NAMESPACE);
			final HashMap<String, Object> params = (HashMap<String, Object>) intent
					.getSerializableExtra(EXTRA_PARAMS);
			final Parser parser = (Parser) intent
					.getSerializableExtra(EXTRA_PARSER);

			// Tells the callback we are running.
			if (callback != null) {
				callback.send(Status.RUNNING, Bundle.EMPTY);
			}
			try {
				final Bundle result = new Bundle();
				final int status = execute(this, wMethod, url, namespace,
						params, result, parser);
				if (callback != null) {
					callback.send(status, result);
				}
			} catch (final ConnectException e) {
				if (callback != null) {
					callback.send(Status.ERROR,
							createErrorResult(Error.INTERNET_ERROR,
									e.getMessage()));
				}
			} catch (final IOException e) {
				if (callback != null) {
					callback.send(Status.ERROR, createErrorResult(
							Error.SERVER_ERROR, e.getMessage()));
				}
			} catch (final Exception e) {
				if (callback != null) {
					if (callback != null) {
						callback.send(Status.EXCEPTION, Bundle.EMPTY);
					}
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops the receiver reference once the IntentService has finished all its work.
			callback = null;
		}

	}

}
