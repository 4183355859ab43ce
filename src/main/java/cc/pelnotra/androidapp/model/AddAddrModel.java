/*
 * Sends a new delivery address to the server and reports progress through EventBus as ADD_ADDR
 * events. postNewAddress builds a JSON string by hand from the phone, name and street arguments
 * plus the area ID captured when the model was built. It stores that string under the "data" key
 * and passes it to HttpClientWrapper with the user ID, token and the inherited timestamp. A SEND
 * event follows at once, and the listener later posts SUCCESS, RESULT_ERROR or NETWORK_ERROR.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class AddAddrModel extends BaseModel{

	/**
	 * Read once in the constructor, so an area change made in ApplicationManager later is not seen
	 * by an existing instance.
	 */
	private String mRGN;
	
	public AddAddrModel(Context context) {
		super(context);
		mRGN = ApplicationManager.getInstance().getAreaID();
	}

	public void postNewAddress(String uid, String token, String name, String phone, String proven,
			String city, String addr) {
		StringBuilder sb = new StringBuilder();
		// JSONObject.quote escapes quotes and backslashes and wraps the value in double quotes, so
		// a name such as O"Hara becomes "O\"Hara" and the object stays valid JSON.
		sb.append("{\"phone\":").append(JSONObject.quote(phone)).append(",");
		sb.append("\"name\":").append(JSONObject.quote(name)).append(",");
		sb.append("\"addr\":").append(JSONObject.quote(addr)).append(",");
		// The finished body has four keys, for example {"phone":"123","name":"Ann","addr":"Main St
		// 1","rgn":"7"}; the proven and city arguments are not written into it.
		sb.append("\"rgn\":").append(JSONObject.quote(mRGN)).append("}");
		HashMap<String, String> param = new HashMap<>();
		param.put("data", sb.toString());
		HttpClientWrapper.getInstance().postAddressRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseAddAddressResponse(response, AddAddrModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.ADD_ADDR;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.ADD_ADDR;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.ADD_ADDR;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, uid, token, param, timestamp);
		
		// SEND is posted after the request has been handed to the wrapper, so subscribers can show
		// a pending state until one of the listener's outcome events arrives.
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.ADD_ADDR;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
}
