/*
 * Runs SOAP web-service requests on an RxJava io thread and delivers their progress and outcome to
 * an observer on the Android main thread. RequestBuilder gathers the method, namespace, params,
 * parser, callback and a CompositeDisposable, and its execute reads the endpoint URL from
 * resources and subscribes the callback. The static execute and makeSoapCall path builds a
 * SoapObject from the params plus device code and id, and sends it with retries through
 * callWithRetry. For some methods it stores a new session id taken from Set-Cookie, and it lets
 * the Parser fill the result Bundle and pick the status. CallbackV1 turns each emitted
 * ResponseResult into onStarted, onSuccess, onError or onException.
 */
package com.ralvevan.mybustrip.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvevan.mybustrip.R;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.parser.Parser;
import com.ralvevan.mybustrip.utils.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class DownloadUtilsV1 {

	/**
	 * Fifteen seconds, passed to every HttpTransportSE built by getHttpTransportSE.
	 */
	private static final int TIMEOUT_MS = 1000 * 15;

	/**
	 * Copied into ht.debug by testHttpResponse once the call has finished; getHttpTransportSE sets
	 * debug to true for the call itself.
	 */
	private static final boolean DEBUG_SOAP_REQUEST_RESPONSE = false;

    /**
     * Ключ кода ошибки. В Bundle результата запроса.
     */
    public static final String ERROR_CODE = "error_code";
    /**
     * Ключ описания ошибки. В Bundle результата запроса.
     */
    public static final String ERROR_MESSAGE = "error_message";

    /**
     * Содержит коды ошибок.
     */
    public static class Error {

        /**
         * Stored under ERROR_CODE: downloadObservable uses INTERNET_ERROR for a ConnectException
         * and SERVER_ERROR for any other IOException.
         */
        public static final int INTERNET_ERROR = 0;
        public static final int SERVER_ERROR = 1;

    }

    /**
     * Статус выполнения запроса.
     */
    public static class Status {

        /**
         * These are both the ResponseResult codes and the values makeSoapCall and the Parser
         * return; CallbackV1.onNext ignores any code outside these four.
         */
        public static final int ERROR = -1;
        public static final int OK = 0;
        public static final int RUNNING = 1;
        public static final int EXCEPTION = 2;

    }

    /**
     * Класс, формирующий строку из переданных в него параметров, в формате POST запроса.
     */
    public static class ParamBuilder {

		/**
		 * Being a HashMap, a repeated key keeps only its last value, and build emits pairs in hash
		 * order, not insertion order.
		 */
		private HashMap<String, String> mParams = new HashMap<>();

		public ParamBuilder addParam(String key, String value) {
			mParams.put(key, value);
			return this;
		}

		/**
		 * Joins the pairs as key=value separated by '&', with no URL encoding, so {a=1, b=2} gives
		 * "a=1&b=2" in some order. An empty map gives "", and a null value is appended as "null".
		 */
		public String build() {
			StringBuilder builder = new StringBuilder();

			for (Iterator<Map.Entry<String, String>> it = mParams.entrySet()
                    .iterator(); it.hasNext();) {
				Map.Entry<String, String> pair = it.next();

				builder.append(pair.getKey());
				builder.append('=');
				builder.append(pair.getValue());

				// The separator is added only when another entry follows, so there is no trailing
				// '&'.
				if (it.hasNext()) {
					builder.append('&');
				}
			}

			return builder.toString();
		}

	}
		
	/**
	 * The fields are read later on the io thread by downloadObservable, so every setter has to be
	 * called before execute.
	 */
	public static class RequestBuilder {

		private Constants.WebServiceMethod wMethod;
        private String mNamespace;
        private HashMap<String, Object> mParams;
        private Parser mParser;
		private CallbackV1 mCallback;
		private CompositeDisposable mDisposable;
		private String mUrl;

		/**
		 * Also resets the namespace to a fixed default, so setNamespace only takes effect when it
		 * is called after setMethod.
		 */
		public RequestBuilder setMethod(Constants.WebServiceMethod method) {
			this.wMethod = method;
			this.mNamespace = "http://www.transit-service.example/";
			return this;
		}

		public RequestBuilder setNamespace(String namespace) {
			this.mNamespace = namespace;
			return this;
		}

		public RequestBuilder setParams(HashMap<String, Object> params) {
			this.mParams = params;
			return this;
		}

		public RequestBuilder setParser(Class<? extends Parser> parserClass) {
			// Creates the parser through its no-argument constructor; if that fails the stack
			// trace is printed and mParser keeps its previous value.
			try {
				mParser = parserClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return this;
		}

		public RequestBuilder setCallback(CallbackV1 callback) {
			this.mCallback = callback;
			return this;
		}

		public RequestBuilder setDisposable(CompositeDisposable disposable) {
			this.mDisposable = disposable;
			return this;
		}

        /**
         * Does nothing when the context is gone or no callback is set. setDisposable is required,
         * since mDisposable is used without a check.
         */
        public void execute(final WeakReference<Context> contextWeakReference) {
            if (contextWeakReference.get() == null) {
				return;
            }
			// The URL is stored on the builder here and then read by the subscription, which runs
			// afterwards.
			mUrl = contextWeakReference.get().getResources().getString(R.string.main_request_url);
			Log.d("Request URL test", mUrl);
			if (mCallback == null) {
				return;
			}
			// CompositeDisposable.remove disposes the callback if the composite still tracks it
			// from an earlier execute.
			mDisposable.remove(mCallback);
			// Network work runs on the io scheduler and the callbacks run on the main thread.
			// subscribeWith returns the callback itself, so the composite can dispose it later.
			Observable<ResponseResult> observable = downloadObservable(contextWeakReference)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			mDisposable.add(observable.subscribeWith(mCallback));
        }

		private Observable<ResponseResult> downloadObservable(final WeakReference<Context> contextWeakReference) {
			// Each subscription emits exactly two onNext values, RUNNING first and then one final
			// result, and never calls onComplete or onError.
			return Observable.create(new ObservableOnSubscribe<ResponseResult>() {
				@Override
				public void subscribe(ObservableEmitter<ResponseResult> e) {
					e.onNext(new ResponseResult(Status.RUNNING, Bundle.EMPTY));
					try {
						Bundle result = new Bundle();
						int status = DownloadUtilsV1.execute(contextWeakReference, wMethod, mUrl, mNamespace, mParams, result, mParser);
						e.onNext(new ResponseResult(status, result));
					} catch (ConnectException e1) {
						e.onNext(new ResponseResult(Status.ERROR, createErrorResult(Error.INTERNET_ERROR, e1.getMessage())));
					} catch (IOException e1) {
						e.onNext(new ResponseResult(Status.ERROR, createErrorResult(Error.SERVER_ERROR, e1.getMessage())));
					} catch (Exception e1) {
						// Any other failure becomes EXCEPTION with an empty Bundle, so the
						// callback gets no message.
						e.onNext(new ResponseResult(Status.EXCEPTION, Bundle.EMPTY));
						e1.printStackTrace();
					}
				}
			});
		}

    }

	/**
	 * onError and onComplete from Rx are left empty because downloadObservable never signals them.
	 * Every outcome arrives through onNext.
	 */
	public static abstract class CallbackV1 extends DisposableObserver<ResponseResult> {

		@Override
		public void onError(Throwable e) {

		}

		@Override
		public void onComplete() {

		}

		@Override
		public void onNext(ResponseResult result) {
			switch (result.getResultCode()) {
				case Status.RUNNING:
					// The Intent passed on is the static callbackIntent of
					// DownloadUtils.AbstractDownloadService.
					onStarted(DownloadUtils.AbstractDownloadService.callbackIntent);
					break;
				case Status.EXCEPTION:
					onException();
					break;
				case Status.OK:
					onSuccess(result.getBundle());
					break;
				case Status.ERROR:
					// Reads the two keys written by createErrorResult.
					onError(result.getBundle().getInt(ERROR_CODE), result.getBundle().getString(ERROR_MESSAGE));
					break;
			}
		}

		/**
		 * Соединение начало выполняться.
		 */
		public abstract void onStarted(Intent intent);

		/**
		 * Выполнение закончено успешно.
		 */
		public abstract void onSuccess(Bundle result);

		/**
		 * Произошла ошибка.
		 */
		public abstract void onError(int code, String error);

		/**
		 * Исключение.
		 */
		public abstract void onException();

	}

	/**
	 * Выполнение запроса.
	 */
	public static int execute(WeakReference<Context> context, final Constants.WebServiceMethod wMethod, final String url, final String namespace,
                              HashMap<String, Object> params, Bundle result, Parser parser) throws Exception {
        // Pauses the calling thread, the io thread when used through RequestBuilder, for half a
        // second before each call.
        Thread.sleep(500);
        return DownloadUtilsV1.makeSoapCall(context, url, namespace, wMethod, params, result, parser);
    }

	/**
	 * Соединение.
	 */
	public static int makeSoapCall(final WeakReference<Context> context, final String url, final String namespace, final Constants.WebServiceMethod wMethod,
                                    final HashMap<String, Object> params, final Bundle result, final Parser parser) throws Exception {

        // A collected context ends the request with EXCEPTION before anything is sent.
        Context mContext = context.get();
        if (mContext == null) {
            Log.e("NullContext");
            return Status.EXCEPTION;
        }

        SoapObject mSoapObject = new SoapObject(namespace, wMethod.methodName);
        // The device code and id are put into the caller's own map. With null params the request
        // carries no properties at all, not even these two.
        if (params != null) {

            // Вычисляем хеш и идентификатор устройства (Код устройства).
            String code = ConfigurationManager.getMD5Code();
            String deviceUuid = ConfigurationManager.getUuid();

			params.put("code", code);
            params.put("id", "a" + deviceUuid);

            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pair = it.next();
                // The value for "stopRefs" is sent as a complex GetStopsOnArrivalRequest. Every
                // other value is sent as its toString text, so each value must be non-null.
                if (pair.getKey().equals("stopRefs")) {
                    GetStopsOnArrivalRequest r = new GetStopsOnArrivalRequest();
                    r.name = pair.getValue().toString();
                    PropertyInfo pi = new PropertyInfo();
                    pi.setType(r.getClass());
                    pi.setName(pair.getKey());
                    pi.setValue(r);
                    mSoapObject.addProperty(pi);
                } else {
                    mSoapObject.addProperty(pair.getKey(), pair.getValue().toString());
                }
            }
		}

		SoapSerializationEnvelope envelope = getEnvelope(mSoapObject);

		SoapObject response;

		HttpTransportSE ht = getHttpTransportSE(url);

		try {

            ConfigurationManager configuration = ConfigurationManager.getInstance(context.get());

            String session_id = null;
            // The stored SessionId is used only when it is non-empty; otherwise session_id stays
            // null.
            if (!TextUtils.isEmpty(configuration.getString("SessionId", ""))) {
                session_id = configuration.getString("SessionId", "");
            }

            Log.d("DownloadUtils / makeSoapCall", "SessionId is " + session_id);

            // headerList gets a value only from the call that carries headers.
            List<HeaderProperty> headerList = null;
            if (wMethod == Constants.WebServiceMethod.FIND_PUBLIC_SERVICES
                    && wMethod == Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS
                    && wMethod == Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET) {
                callWithRetry(ht, namespace + wMethod.methodName, envelope, null, 0);
            } else {
                ArrayList<HeaderProperty> headers = new ArrayList<>();
                headers.add(new HeaderProperty("Cookie", "ASP.NET_SessionId=" + session_id));
                // The SOAP action is the namespace followed by the method name, so a namespace
                // ending in "/" plus "Foo" gives ".../Foo".
                headerList = callWithRetry(ht, namespace + wMethod.methodName, envelope, headers, 0);
            }

			testHttpResponse(ht);

            // The cast requires the response body to be a SoapObject. Otherwise the
            // ClassCastException is caught below and the result is EXCEPTION.
            response = (SoapObject) envelope.getResponse();

            // For these methods the session id from the first Set-Cookie header replaces the
            // stored one; the loop stops after that header.
            if (wMethod == Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE
                    || wMethod == Constants.WebServiceMethod.GET_STOPS_FOR_POI
                    || wMethod == Constants.WebServiceMethod.FIND_PUBLIC_SERVICES
                    || wMethod == Constants.WebServiceMethod.GET_STOPS_NEAR_POSTCODE
                    || wMethod == Constants.WebServiceMethod.GET_STOPS_NEAR_POINT
                    || wMethod == Constants.WebServiceMethod.GET_VEHICLES_NEAR_POINT) {
                for (int j = 0; j < headerList.size(); j++) {
                    String headKey = headerList.get(j).getKey();
                    headerList.get(j).getValue();
                    if (headKey != null) {
                        if (headKey.equalsIgnoreCase("set-cookie")) {
                            String val = headerList.get(j).getValue();
                            // The session id is the text between the first '=' and the next ';' of
                            // the Set-Cookie value, e.g. "ASP.NET_SessionId=abc123; path=/" gives
                            // "abc123", or the rest of the value when it has no ';'.
                            int from = val.indexOf("=");
                            String v2 = val.substring(from+1);
                            int to = v2.indexOf(";");
                            String new_session_id = to < 0 ? v2 : v2.substring(0, to);
                            Log.d("DownloadUtils / makeSoapCall", "New session id = " + new_session_id);
                            configuration.storeString("SessionId", new_session_id);
                            break;
                        }
                    }
                }
            }

			// The Parser fills result and picks the status. OK leads to onSuccess with this
			// Bundle, and ERROR leads to onError with its code and message.
			int status = parser.parse(context.get(), response, result);

			return status;

		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException");
		} catch (IOException e) {
			Log.e("IOException");
            e.printStackTrace();
		} catch (Exception e) {
            Log.e("Exception");
            e.printStackTrace();
		}

		return Status.EXCEPTION;
	}

	private static final void testHttpResponse(HttpTransportSE ht) {

		ht.debug = DEBUG_SOAP_REQUEST_RESPONSE;
	}

	private static final SoapSerializationEnvelope getEnvelope(SoapObject mSoapObject) {
		
		// 110 selects SOAP 1.1 in ksoap2, and dotNet switches the serializer to the .NET style of
		// element naming.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		
		return envelope;
		
	}

	private static final HttpTransportSE getHttpTransportSE(String url) {

		HttpTransportSE ht = new HttpTransportSE(url, TIMEOUT_MS);
		ht.debug = true;

		// The request is written with this declaration string in place of ksoap2's default one.
		ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");

		return ht;
	}

	/**
	 * Преобразование потока в строку.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		// Reads line by line and drops the line breaks, so "a\nb" becomes "ab". The stream is
		// closed only when reading finishes without an exception.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();

		return sb.toString();
	}

    /**
     * Ответ на запрос, получаемый от сервера.
     */
    public static class ResponseResult {

		private int resultCode;
		private Bundle bundle;

		public ResponseResult(int resultCode, Bundle bundle) {
			this.resultCode = resultCode;
			this.bundle = bundle;
		}

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public Bundle getBundle() {
			return bundle;
		}

		public void setBundle(Bundle bundle) {
			this.bundle = bundle;
		}
	}

    /**
     * Создание bundle исключения
     *
     * @param errorCode     код ошибки
     * @param errorMessage  сообщение ошибки
     */
    public static Bundle createErrorResult(final int errorCode, final String errorMessage) {
        // Error results carry both keys, and CallbackV1 reads them back with getInt and getString.
        Bundle result = new Bundle();
        result.putInt(DownloadUtilsV1.ERROR_CODE, errorCode);
        result.putString(DownloadUtilsV1.ERROR_MESSAGE, errorMessage);
        return result;
    }

	/**
	 * Serialized as one property no matter the index: a String named "string", so the stop
	 * reference goes out as a single child element of that name.
	 */
	public static class GetStopsOnArrivalRequest implements KvmSerializable {

		public String name;

		@Override
		public Object getProperty(int index) {
			return name;
		}

		@Override
		public int getPropertyCount() {
			return 1;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			info.type = String.class;
			info.name = "string";
		}

		@Override
		public void setProperty(int index, Object value) {
			name = value.toString();
		}

	}

	/**
	 * retryCount starts at 0 and grows by one with each recursive attempt, and the same headers
	 * are sent on every attempt.
	 */
	private static List<HeaderProperty> callWithRetry(final HttpTransportSE ht, final String namespace,
													  final SoapSerializationEnvelope envelope,
													  final ArrayList<HeaderProperty> headerProperties, int retryCount) throws Exception {
		List<HeaderProperty> headerList = new ArrayList<>();
		// Only the call that passes headers returns the response headers, from whichever attempt
		// succeeded. Otherwise the list stays empty.
		try {
			if (headerProperties == null) {
				ht.call(namespace, envelope);
			} else {
				headerList = ht.call(namespace, envelope, headerProperties);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Re-throw if timeout. No reconnect
			if (e instanceof SocketTimeoutException) {
				ht.getServiceConnection().disconnect();
				throw e;
			}

			// Failures at counts 0, 1 and 2 recurse, and a failure at count 3 is thrown, so one
			// call gets at most four attempts.
			if (retryCount >= 3) {
				throw e;
			} else {
				if (headerProperties == null) {
					headerList = callWithRetry(ht, namespace, envelope, null, retryCount + 1);
				} else {
					headerList = callWithRetry(ht, namespace, envelope, headerProperties, retryCount + 1);
				}
			}
		}
		return headerList;
	}
}
