/*
 * Holds the user's saved addresses keyed by ID, and the ID of the default one. update() swaps in
 * an empty table and requests the list, and JsonParser.parseGetAddressResponse receives this model
 * so it can fill the table through addAddress. mIsReady becomes true only on a successful parse,
 * and this class never sets it back to false. ADDR events are posted: SEND right after the request
 * is dispatched, then SUCCESS, RESULT_ERROR or NETWORK_ERROR from the listener.
 */
package cc.pelnotra.androidapp.model;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

import org.json.JSONObject;

public class AddressModel extends SingletonModel{

	/**
	 * Stays true across later update() calls, even while the table has just been emptied and not
	 * yet refilled.
	 */
	private boolean mIsReady;

	/**
	 * Null until update() first runs, so calling addAddress or getDefaultAddress before that
	 * throws NullPointerException.
	 */
	private Hashtable<String, Address> mAddressTable;
	
	private String mDefaultID;
	

	public boolean isReady() {
		return mIsReady;
	}

	public String getDefaultID() {
		return mDefaultID;
	}

	public void setDefaultID(String mDefaultID) {
		this.mDefaultID = mDefaultID;
	}
	
	public void update(String uid, String token) {
		// The old addresses are dropped here, before the request goes out, so the table stays
		// empty if the request fails.
		mAddressTable = new Hashtable<>();
		HttpClientWrapper.getInstance().sendGetAddressRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseGetAddressResponse(response, AddressModel.this)) {
					mIsReady = true;
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.ADDR;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.ADDR;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.ADDR;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, uid, token, timestamp);
		
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.ADDR;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	public void addAddress(Address address) {
		// Hashtable rejects null keys and values, so an address with a null ID throws; an address
		// with a repeated ID replaces the earlier entry.
		mAddressTable.put(address.getId(), address);
	}
	
	public Address getDefaultAddress() {
		// Hashtable.get throws NullPointerException when mDefaultID is null, and returns null when
		// the ID is not in the table.
		return mAddressTable.get(mDefaultID);
	}
	
	/**
	 * Holds one address's fields, filled through setters with no checks; the id field is the key
	 * used by the enclosing table.
	 */
	public static class Address {
		private String addr;
		private String city;
		private String id;
		private String name;
		private String phone;
		private String provence;
		private String rgn;
		public String getRgn() {
			return rgn;
		}
		public void setRgn(String rgn) {
			this.rgn = rgn;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddr() {
			return addr;
		}
		public void setAddr(String addr) {
			this.addr = addr;
		}
		public String getProvence() {
			return provence;
		}
		public void setProvence(String provence) {
			this.provence = provence;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
	}

}
