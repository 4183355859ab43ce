package cc.pelnotra.baseframe.http;

/**
 * onResponse or onError is called once per request; a cancelled request gets neither.
 */
public interface HttpResponseListener<T> {
	/**
	 * 服务器返回的结果
	 * 
	 * @param response
	 */
	public void onResponse(T response);

	/**
	 * HTTP request错误回调函数
	 * 
	 * @param errorMsg
	 */
	public void onError(String errorMsg);
}
