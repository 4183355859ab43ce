/*
 * Base for the models, holding the Context and the timestamp that subclasses pass to their HTTP
 * requests; the timestamp starts at 0.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

public abstract class BaseModel {
	
	protected Context mContext;
	protected long timestamp;
	
	public BaseModel(Context context) {
		mContext = context;
		timestamp = 0;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
