/*
 * Implements the client contract on Volley: init builds one request queue and an ImageLoader that
 * shares it. Each send method wraps the caller's HttpResponseListener in Volley success and error
 * callbacks. It then builds a request subclass that reports the caller's priority through
 * choosePriority, sets caching, and queues the request through addToRequestQueue under the
 * caller's tag or a default one. JSON and string bodies are decoded as UTF-8 by overridden
 * parsers, and the cancel calls remove queued requests by tag.
 */
package cc.pelnotra.baseframe.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cc.pelnotra.baseframe.http.cahce.VolleyCacheManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyHttpClient implements HttpClientInterface {
	/**
	 * Tag given to requests queued with a null or empty tag; the no-argument cancelPendingRequest
	 * cancels only requests carrying this tag.
	 */
	private final String DEFAULT_REQUEST_TAG = "volley-default-tag";

	/**
	 * Both are created by init; the send methods rely on the queue existing, because
	 * addToRequestQueue adds to it without a null check.
	 */
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoad;

	@Override
	public void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// The loader issues its image requests through the same queue and uses a
		// VolleyCacheManager as its image cache.
		mImageLoad = new ImageLoader(mRequestQueue, new VolleyCacheManager());
	}

	@Override
	public void sendJsonObjectGETRequest(String url,
			final HttpResponseListener<JSONObject> listener, String tag,
			final HttpRequestPriority p, boolean shouldCache) {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				listener.onResponse(response);
			}
		};
		// Volley errors reach the caller only as their message text; the status code and response
		// data are not passed on.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error.getMessage());
			}
		};

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET, url, null, responseListener, errorListener) {

			@Override
			public Request.Priority getPriority() {
				// Volley asks the request for its priority when ordering the queue, so the
				// caller's HttpRequestPriority is mapped here rather than stored.
				return choosePriority(p);
			}

			// Decodes the body as UTF-8 whatever charset the headers state, parses it as a JSON
			// object and attaches a cache entry built from the response headers; any exception,
			// such as malformed JSON, becomes a ParseError sent to errorListener instead of
			// onResponse.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				Response<JSONObject> result = null;
				try {
					String jsonString = new String(response.data, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					result = Response.success(jsonObject,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (Exception je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}

		};
		jsonObjReq.setShouldCache(shouldCache);
		// Ten-second timeout with one retry, so a slow server can cost two attempts; this is the
		// only request type here that changes Volley's default retry policy.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f/*
																		 * negates
																		 * the
																		 * backoff
																		 * multiplier
																		 */));
		addToRequestQueue(jsonObjReq, tag);
	}

	@Override
	public void sendJsonObjectPOSTRequest(String url,
			final Map<String, String> params,
			final HttpResponseListener<JSONObject> listener, String tag,
			final HttpRequestPriority p, boolean shouldCache) {
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				listener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error.getMessage());
			}
		};
		// The params map is turned into a JSON object and sent as the request body, with the same
		// priority mapping and UTF-8 parsing as the GET variant.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, new JSONObject(params),
				responseListener, errorListener) {
			@Override
			public Request.Priority getPriority() {
				return choosePriority(p);
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				Response<JSONObject> result = null;
				try {
					String jsonString = new String(response.data, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					result = Response.success(jsonObject,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (Exception je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		jsonObjReq.setShouldCache(shouldCache);
		addToRequestQueue(jsonObjReq, tag);
	}

	@Override
	public void sendJsonArrayGETRequest(String url,
			final HttpResponseListener<JSONArray> listener, String tag,
			final HttpRequestPriority p, boolean shouldCache) {
		Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				listener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error.getMessage());
			}
		};
		// This constructor issues a GET; the response must be a top-level JSON array, or parsing
		// fails with a ParseError.
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
				responseListener, errorListener) {
			@Override
			public Request.Priority getPriority() {
				return choosePriority(p);
			}

			@Override
			protected Response<JSONArray> parseNetworkResponse(
					NetworkResponse response) {
				Response<JSONArray> result = null;
				try {
					String jsonString = new String(response.data, "UTF-8");
					JSONArray jsonArray = new JSONArray(jsonString);
					result = Response.success(jsonArray,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (Exception je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}
		};

		jsonArrayRequest.setShouldCache(shouldCache);
		addToRequestQueue(jsonArrayRequest, tag);
	}

	@Override
	public void sendImageGETRequest(String url,
			final HttpResponseListener<Bitmap> listener, String tag,
			final HttpRequestPriority p, boolean shouldCache) {
		Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				listener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error.getMessage());
			}
		};
		// A maximum width and height of 0 let Volley decode the image at full size, and a null
		// config leaves the bitmap format to the decoder's default; Volley's own image parsing is
		// kept.
		ImageRequest imageRequest = new ImageRequest(url, responseListener, 0,
				0, null, errorListener) {

			@Override
			public Request.Priority getPriority() {
				return choosePriority(p);
			}
		};

		imageRequest.setShouldCache(shouldCache);
		addToRequestQueue(imageRequest, tag);
	}

	@Override
	public void sendStringGETRequest(String url,
			final HttpResponseListener<String> listener, String tag,
			final HttpRequestPriority p, boolean shouldCache) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(error.getMessage());
			}
		};
		StringRequest stringRequest = new StringRequest(url, responseListener,
				errorListener) {

			@Override
			public Request.Priority getPriority() {
				return choosePriority(p);
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				Response<String> result = null;
				try {
					// Unlike Volley's stock StringRequest, which takes the charset from the
					// Content-Type header, this always reads the body as UTF-8.
					String string = new String(response.data, "UTF-8");
					result = Response.success(string,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					result = Response.error(new ParseError(e));
				} catch (Exception je) {
					result = Response.error(new ParseError(je));
				}
				return result;
			}

		};
		stringRequest.setShouldCache(shouldCache);
		addToRequestQueue(stringRequest, tag);
	}

	@Override
	public void cancelPendingRequest(String tag) {
		// Calling before init does nothing instead of throwing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	@Override
	public void cancelPendingRequest() {
		if (mRequestQueue != null) {
			// Cancels only untagged requests, the ones addToRequestQueue gave the default tag;
			// requests queued under a caller's tag need the other overload.
			mRequestQueue.cancelAll(DEFAULT_REQUEST_TAG);
		}
	}

	@Override
	public Object getImageLoader() {
		return mImageLoad;
	}

	/**
	 * Public, so a caller can queue a custom Request under the same tagging rule; init must have
	 * run first.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_REQUEST_TAG : tag);
		mRequestQueue.add(req);
	}

	/**
	 * Maps each HttpRequestPriority to Volley's priority of the same name, e.g. LOW gives
	 * Request.Priority.LOW; a null p throws NullPointerException at the switch, which surfaces
	 * whenever Volley asks for the priority.
	 */
	private Request.Priority choosePriority(HttpRequestPriority p) {
		Request.Priority pLevel = Request.Priority.NORMAL;
		switch (p) {
		case NORMAL:
			pLevel = Request.Priority.NORMAL;
			break;
		case LOW:
			pLevel = Request.Priority.LOW;
			break;
		case IMMEDIATE:
			pLevel = Request.Priority.IMMEDIATE;
			break;
		case HIGH:
			pLevel = Request.Priority.HIGH;
			break;

		default:
			break;
		}
		return pLevel;
	}
}
