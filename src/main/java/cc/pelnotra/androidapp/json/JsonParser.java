/*
 * Turns server JSON responses into state on the app's model objects, with one static method per
 * kind of response. Each method reads the integer "result" code before any data. A code of 200
 * copies "timestamp" and fields under "data" into the caller's model. Any other code below 400
 * counts as success and leaves the model unchanged. Codes of 400 or above return false. A missing
 * or mistyped required field raises JSONException, which is printed and turned into false, so a
 * model can be left partly filled when parsing stops midway.
 */
package cc.pelnotra.androidapp.json;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.beans.Event;
import cc.pelnotra.androidapp.beans.ItemInfo;
import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.model.AddAddrModel;
import cc.pelnotra.androidapp.model.AddressModel;
import cc.pelnotra.androidapp.model.AppUpdateModel;
import cc.pelnotra.androidapp.model.AreaModel;
import cc.pelnotra.androidapp.model.BannerModel;
import cc.pelnotra.androidapp.model.CouponModel;
import cc.pelnotra.androidapp.model.EventModel;
import cc.pelnotra.androidapp.model.FeedBackModel;
import cc.pelnotra.androidapp.model.ItemModel;
import cc.pelnotra.androidapp.model.OrderDetailModel;
import cc.pelnotra.androidapp.model.OrderListModel;
import cc.pelnotra.androidapp.model.OrderLocModel;
import cc.pelnotra.androidapp.model.PostOrderModel;
import cc.pelnotra.androidapp.model.PushModel;
import cc.pelnotra.androidapp.model.RegisterModel;
import cc.pelnotra.androidapp.model.SellInfoModel;
import cc.pelnotra.androidapp.model.ShareGREModel;
import cc.pelnotra.androidapp.model.ShareModel;
import cc.pelnotra.androidapp.model.StatusCheckModel;
import cc.pelnotra.androidapp.model.SubjectBinnerItemInfo;
import cc.pelnotra.androidapp.model.SubjectListItemInfo;
import cc.pelnotra.androidapp.model.SubjectModel;
import cc.pelnotra.androidapp.model.TypeModel;
import cc.pelnotra.androidapp.model.UserSendingOrderModel;
import cc.pelnotra.baseframe.util.SSLog;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static, takes the parsed response together with the model it
 * fills, and returns true only when the result code is below 400 and no required field was
 * missing.
 */
public class JsonParser {
	/**
	 * Walks data.cities[], adding each city name and every id/name pair of its "region" array to
	 * the model, and records as current city the city whose region holds an id equal to
	 * data.current.
	 */
	public static boolean parseAreaResponse(JSONObject obj,AreaModel model ){
		try {
			int result = obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					String current = data.getString("current");
					model.setCurrentID(current);
					JSONArray cities = data.getJSONArray("cities");
					// Only the city list is reset before the loop, so repeated refreshes do not
					// stack duplicate city names.
					model.resetCityList();
					for(int i=0;i<cities.length();i++){
						JSONObject jCity = cities.getJSONObject(i);
						String city = jCity.getString("city");
						model.addCity(city);
						JSONArray regon = jCity.getJSONArray("region");
						for(int j=0;j<regon.length();j++){
							JSONObject jArea = regon.getJSONObject(j);
							String id = jArea.getString("id");
							String name = jArea.getString("name");
							model.putArea(id,name);
							// Matching is by characters, so current "12" against region ids "11"
							// and "12" of city "A" sets the current city to "A". If several
							// regions match, the last one wins. If none match, setCurrentCity is
							// never called and the model keeps its earlier value.
							if(jArea.getString("id").contentEquals(current)){
								model.setCurrentCity(jCity.getString("city"));
							}
						}
					}
					
				}
				// Also reached for non-200 codes below 400, in which case nothing above has
				// touched the model.
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when result is 400 or more, or after any JSONException, including one thrown
		// partway through the city loop.
		return false;
	}
	
	/**
	 * Reads data.types[] into two structures on the model: an ordered list of ids through
	 * addTypeID, and an id-to-name mapping through putType. Server order is therefore kept
	 * alongside the lookup.
	 */
	public static boolean parseTypeResponse(JSONObject obj,TypeModel model){
		try {
			int result = obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray types = data.getJSONArray("types");
					model.resetTypeList();
					for(int i =0;i<types.length();i++){
						JSONObject jType = types.getJSONObject(i);
						String id = jType.getString("id");
						String name = jType.getString("name");
						model.addTypeID(id);
						model.putType(id, name);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Builds one ItemInfo per entry of data.list. goods_id, price, name, specifications, unit and
	 * imgid are required; the original price, soldout, limit and tags are optional.
	 */
	public static boolean parseItemResponse(JSONObject obj, ItemModel model){
		try {
			int result = obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray items = data.getJSONArray("list");
					model.resetItemList();
					for(int i=0;i<items.length();i++){
						JSONObject jitem = items.getJSONObject(i);
						
						// The model creates the ItemInfo, so it is only added to the list after
						// all of its fields are filled.
						ItemInfo itemInfo = model.createItemInfo();
						itemInfo.ID = jitem.getString("goods_id");
						itemInfo.price = (float) jitem.getDouble("price");
						itemInfo.name = jitem.getString("name");
						itemInfo.spec = jitem.getString("specifications");
						itemInfo.unit  = jitem.getString("unit");
						// The raw "imgid" is turned into a full image URL by the shared
						// HttpClientWrapper instance before it is stored.
						itemInfo.img_url = HttpClientWrapper.getInstance().getImageURL(
								jitem.getString("imgid"));
						// optDouble yields NaN when "orginprice" is absent, and the cast keeps it
						// as a float NaN. The following optInt calls yield 0 when their keys are
						// missing.
						itemInfo.originalPrice = (float) jitem.optDouble("orginprice");
						itemInfo.soldout = jitem.optInt("soldout");
						itemInfo.limit = jitem.optInt("limit");
						// Items without a "tags" array simply get no tags instead of failing the
						// whole parse.
						JSONArray tags = jitem.optJSONArray("tags");
						if(tags!=null){
							for(int j = 0;j<tags.length();j++){
								itemInfo.addTag(tags.getString(j));
							}
						}
						model.addItem(itemInfo);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Handles the response to a code request. On 200 the only data stored is the uid.
	 */
	public static boolean parseFetchCodeResponse(JSONObject obj,RegisterModel model){
		try {
			// Logs the entire raw response at error level before the result code is examined.
			SSLog.e(obj.toString());
			int result = obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					model.setUid(data.getString("uid"));
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Handles the response to a code check. A 200 response can still return false, when the server
	 * reports verify = 0.
	 */
	public static boolean parseVerifyResponse(JSONObject obj,RegisterModel model ){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					int verify = data.getInt("verify");
					// The timestamp has already been written, but no token or uid is stored, and
					// the caller sees false just as for an error code.
					if(verify == 0){
						return false;
					}
					else{						
						String token = data.getString("token");
						model.setToken(token);
						String uid = data.getString("uid");
						// The uid goes through writeUid here, whereas parseFetchCodeResponse uses
						// setUid.
						model.writeUid(uid);
					}

				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only confirms success: on 200 the timestamp is the sole value copied into the model.
	 */
	public static boolean parseAddAddressResponse(JSONObject obj,AddAddrModel model){
		try {
			int result =obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds the coupon list from data.coupons[]. Each entry needs id, des, due, status and
	 * value.
	 */
	public static boolean parseCouponResponse(JSONObject obj,CouponModel model){
		try {
			int result =obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray coupons = data.getJSONArray("coupons");
					// Cleared before the loop, so a response with an empty array leaves the model
					// with no coupons.
					model.clearCouponList();
					for(int i = 0;i<coupons.length();i++){
						JSONObject j_coupon = coupons.getJSONObject(i);
						Coupon coupon = new Coupon();
						coupon.setId(j_coupon.getString("id"));
						coupon.setDes(j_coupon.getString("des"));
						coupon.setDue(j_coupon.getString("due"));
						coupon.setStatus(j_coupon.getInt("status"));
						JSONObject limit = j_coupon.optJSONObject("limit");
						// When "limit" is absent, min and unique keep whatever the new Coupon
						// starts with. When "limit" is present but lacks "min", min becomes NaN.
						if(limit!=null){
							coupon.setMin((float) limit.optDouble("min"));
							coupon.setUnique(limit.optInt("unique"));
						}
						coupon.setValue((float) j_coupon.getDouble("value"));
						model.addCoupon(coupon);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Reads three optional sections of data: usable coupons with a recommended id, an event
	 * discount, and a shipping fee. Each section is skipped when its object is absent.
	 */
	public static boolean parseSellInfoResponse(JSONObject obj,SellInfoModel model){
		try {
			int result =obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONObject coupon = data.optJSONObject("coupon");
					if(coupon!=null){
						JSONArray useable = coupon.optJSONArray("useable");
						// The coupon section only counts when "useable" exists and is non-empty;
						// "recommend" is then required. With no usable coupons none of these
						// setters run, so the model keeps earlier values.
						if(useable!=null&&useable.length()>0){
							model.setAvailableCouponSize(useable.length());
							String recommendID = coupon.getString("recommend");
							model.setRecommendID(recommendID);
							// The list is reset and sized to the array length before coupons are
							// added, keyed by their id.
							model.resetCouponList(useable.length());
							for(int i = 0;i<useable.length();i++){
								JSONObject cp = useable.getJSONObject(i);
								Coupon c = new Coupon();
							    String id = cp.getString("id");
							    c.setId(id);
							    c.setValue((float) cp.getDouble("value"));
							    c.setStatus(cp.getInt("status"));
							    c.setDes(cp.getString("des"));
							    c.setDue(cp.getString("due"));
							    model.addCoupon(id,c);
							}
							// Set only after every coupon parsed. A JSONException inside the loop
							// skips it, leaving the flag unchanged.
							model.setmIsOkUseCoupon(true);
						}
					}
					// The event and ship objects each need both "desc" and "value" when present; a
					// missing one fails the whole parse.
					JSONObject event = data.optJSONObject("event");
					if(event!=null){
						String desc = event.getString("desc");
						float value = (float) event.getDouble("value");
						model.setEvent(desc, value);
					}
					JSONObject ship = data.optJSONObject("ship");
					if(ship!=null){
						String desc = ship.getString("desc");
						float value = (float) ship.getDouble("value");
						model.setShip(desc, value);
					}

				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only the timestamp reaches the model. data.item must still exist, because getJSONObject
	 * throws when it is missing, which turns the result into false.
	 */
	public static boolean parseItemCheckResponse(JSONObject obj,PostOrderModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONObject item= data.getJSONObject("item");
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Appends one Address per entry of data.list. The model's list is not cleared first, so
	 * calling this twice on one model adds the addresses again.
	 */
	public static boolean parseGetAddressResponse(JSONObject obj, AddressModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					for(int i= 0; i<list.length();i++){
						JSONObject info = list.getJSONObject(i);
						AddressModel.Address addr = new AddressModel.Address();
						addr.setId(info.getString("addrid"));
						addr.setAddr(info.getString("addr"));
						// optString yields an empty string when the city or province name is
						// missing, while addr, name, phone and rgn are required.
						addr.setCity(info.optString("cityname"));
						addr.setProvence(info.optString("provname"));
						addr.setName(info.getString("name"));
						addr.setPhone(info.getString("phone"));
						addr.setRgn(info.getString("rgn"));
						// An entry with default equal to 1 becomes the default id. If several
						// entries are flagged, the last one wins; if none are, the default id is
						// left as it was.
						if(info.getInt("default")==1){
							model.setDefaultID(info.getString("addrid"));
						}
						model.addAddress(addr);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Replaces the model's events with one Event per entry of data.events. All five fields are
	 * required.
	 */
	public static boolean parseEventResponse(JSONObject obj,EventModel model){
		try {
			int result = obj.getInt("result");
			if(result<400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray jEvents = data.getJSONArray("events");
					model.clearEvents();
					for(int i=0;i<jEvents.length();i++){
						JSONObject jEvent = jEvents.getJSONObject(i);
						String title = jEvent.getString("title");
						String icon = jEvent.getString("icon");
						String url =  jEvent.getString("url");
						String id = jEvent.getString("id");
						int needlogin = jEvent.getInt("needlogin");
						// The constructor takes url before icon, which is not the order in which
						// the fields are read above.
						Event e = new Event(title,url,icon,id,needlogin);
						model.addEvent(e);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * On 200, stores the id the server assigned to the newly placed order.
	 */
	public static boolean parseOrderResponse(JSONObject obj,PostOrderModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					String orderid = data.getString("orderid");
					model.setOrderID(orderid);
					
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rebuilds the order list from data.orders[]. Each order carries a nested status object with
	 * code and des, a cost, an encodeid and a goods array that becomes its ChartItem list.
	 */
	public static boolean parseOrderListResponse(JSONObject obj,OrderListModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray orders = data.getJSONArray("orders");
					model.clearOrders();
					for(int i= 0;i<orders.length();i++){
						JSONObject order = orders.getJSONObject(i);
						String id = order.getString("orderid");
						JSONObject status = order.getJSONObject("status");
						int code = status.getInt("code");
						String des = status.getString("des");
						String orderTime = order.getString("ordertime");
						// A missing time cost defaults to 0 rather than failing the parse.
						int timeCost = order.optInt("timecost",0);
						float cost = (float) order.getDouble("cost");
						String encodeid = order.getString("encodeid");
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setId(id);
						orderInfo.setStatus(code);
						orderInfo.setStatusDes(des);
						orderInfo.setOrderTime(orderTime);
						orderInfo.setTimeCost(timeCost);
						orderInfo.setCost(cost);
						orderInfo.setEncodeid(encodeid);
						JSONArray itemList = order.getJSONArray("goods");
						ArrayList<ChartItem> items = new ArrayList<ChartItem>();
						// Each good needs id, count and icon. A bad good aborts the whole parse
						// after earlier orders were already added.
						for(int j=0;j<itemList.length();j++){
							JSONObject itemObj = itemList.getJSONObject(j);
							String goodid = itemObj.getString("id");
							int count = itemObj.getInt("count");
							String image = itemObj.getString("icon");
							ChartItem item = new ChartItem();
							item.setCount(count);
							item.setIid(goodid);
							item.setImg(image);
							items.add(item);
						}
						orderInfo.setItemList(items);
						model.addOrder(orderInfo);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

/**
 * Uses the same field mapping as parseOrderListResponse but fills a UserSendingOrderModel, so a
 * change to the order format has to be made in both methods.
 */
public static boolean parseSendingOrderListResponse(JSONObject obj,UserSendingOrderModel model){
	try {
		int result =obj.getInt("result");
		if(result < 400){
			if(result == 200){
				long timestamp = obj.getLong("timestamp");
				model.setTimestamp(timestamp);
				JSONObject data = obj.getJSONObject("data");
				JSONArray orders = data.getJSONArray("orders");
				model.clearOrders();
				for(int i= 0;i<orders.length();i++){
					JSONObject order = orders.getJSONObject(i);
					String id = order.getString("orderid");
					JSONObject status = order.getJSONObject("status");
					int code = status.getInt("code");
					String des = status.getString("des");
					String orderTime = order.getString("ordertime");
					int timeCost = order.optInt("timecost",0);
					float cost = (float) order.getDouble("cost");
					String encodeid = order.getString("encodeid");
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setId(id);
					orderInfo.setStatus(code);
					orderInfo.setStatusDes(des);
					orderInfo.setOrderTime(orderTime);
					orderInfo.setTimeCost(timeCost);
					orderInfo.setCost(cost);
					orderInfo.setEncodeid(encodeid);
					JSONArray itemList = order.getJSONArray("goods");
					ArrayList<ChartItem> items = new ArrayList<ChartItem>();
					for(int j=0;j<itemList.length();j++){
						JSONObject itemObj = itemList.getJSONObject(j);
						String goodid = itemObj.getString("id");
						int count = itemObj.getInt("count");
						String image = itemObj.getString("icon");
						ChartItem item = new ChartItem();
						item.setCount(count);
						item.setIid(goodid);
						item.setImg(image);
						items.add(item);
					}
					orderInfo.setItemList(items);
					model.addOrder(orderInfo);
				}
			}
			return true;
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return false;
}

	/**
	 * Fills the order detail: pay method, cost, order time, address, the optional event and coupon
	 * amounts, the required shipping fee and status, and the goods list.
	 */
	public static boolean parseOrderDetailResponse(JSONObject obj,OrderDetailModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					model.setPayMethod(data.getInt("pay"));
					model.setRealCost((float) data.getDouble("cost"));
					model.setOrderTime(data.getString("ordertime"));
					JSONObject addrObj =data.getJSONObject("addr");
					// Address subfields use optString, so a missing name, phone or addr becomes an
					// empty string, although the "addr" object itself is required.
					model.setAddr(addrObj.optString("addr"));
					model.setName(addrObj.optString("name"));
					model.setPhone(addrObj.optString("phone"));
					// The same "cost" value feeds both the real cost and the goods price.
					model.setGoodPrice((float) data.getDouble("cost"));
					JSONObject discount = data.optJSONObject("event");
					// When event or coupon is absent its setter is not called, so the model keeps
					// its prior discount or coupon amount.
					if(discount!=null){
						model.setDiscountAmount((float) discount.getDouble("value"));
					}
					JSONObject coupon = data.optJSONObject("coupon");
					if(coupon!=null){
						model.setCouponAmount((float) coupon.getDouble("value"));
					}
					JSONObject ship = data.getJSONObject("ship");
					model.setShipment((float) ship.getDouble("value"));
					JSONObject status = data.getJSONObject("status");
					int code = status.getInt("code");
					model.setStatusCode(code);
					String des = status.getString("des");
					model.setStatusText(des);
					JSONArray goods = data.getJSONArray("goods");
					// Cleared before the loop. Each good requires name, icon, count, price and
					// specifications.
					model.clearGoodList();
					for(int i= 0;i<goods.length();i++){
						ChartItem item = new ChartItem();
						JSONObject good  = goods.getJSONObject(i);
						item.setName(good.getString("name"));
						item.setImg(good.getString("icon"));
						item.setCount(good.getInt("count"));
						item.setPrice((float) good.getDouble("price"));
						item.setSpec(good.getString("specifications"));
						model.addGood(item);
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Joins the "line" field of each entry in data.lines into one banner text, separated by
	 * newlines.
	 */
	public static boolean parseBannerResponse(JSONObject obj, BannerModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONArray lines = data.optJSONArray("lines");
					if(lines!=null){
						StringBuilder build = new StringBuilder();
						for(int i = 0;i<lines.length();i++){
							// The separator goes before every entry except the first, so
							// [{"line":"a"},{"line":"b"}] gives "a\nb" with no trailing newline.
							// An empty array sets an empty string, and a missing array leaves the
							// banner unchanged.
							if(i!=0){
								build.append("\n");
							}
							JSONObject line = lines.getJSONObject(i);
							build.append(line.getString("line"));
						}
						model.setBanner(build.toString());
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the sender and receiver coordinates into Baidu LatLng points, plus the expected time
	 * from data.time.expect. All three objects are required.
	 */
	public static boolean parseOrderLocResponse(JSONObject obj, OrderLocModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					JSONObject senderObj = data.getJSONObject("sender");
					// The boxed Double values are unboxed when passed to the LatLng constructor.
					// The same two variables are reused for the receiver.
					Double latd = senderObj.getDouble("lat");
					Double lond = senderObj.getDouble("lon");
					LatLng sender = new LatLng(latd, lond);
					model.setSender(sender);
					JSONObject receiverObj = data.getJSONObject("receiver");
					latd = receiverObj.getDouble("lat");
					lond = receiverObj.getDouble("lon");
					LatLng receiver = new LatLng(latd,lond);
					model.setReceiver(receiver);
					JSONObject timeObj = data.getJSONObject("time");
					int expectTime = timeObj.getInt("expect");
					model.setExpectTime(expectTime);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Copies the four required share fields: title, content, image and url.
	 */
	public static boolean parseShareResponse(JSONObject obj,ShareModel model){
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					model.setTitle(data.getString("title"));
					model.setContent(data.getString("content"));
					model.setImage(data.getString("image"));
					model.setURL(data.getString("url"));
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
/**
 * Reads exactly the same four fields as parseShareResponse, but into a ShareGREModel.
 */
public static boolean parseShareGREResponse(JSONObject obj,ShareGREModel model){
		
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					model.setTitle(data.getString("title"));
					model.setContent(data.getString("content"));
					model.setImage(data.getString("image"));
					model.setURL(data.getString("url"));
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * uptodate equal to 1 means no update is needed. Any other value marks an update and then
	 * requires "version" and "url".
	 */
	public static boolean parseAppUpdateResponse(JSONObject obj,AppUpdateModel model){
		
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					int uptodate = data.getInt("uptodate");
					if(uptodate == 1){
						model.setShouldUpdate(false);
					}
					else{
						model.setShouldUpdate(true);
						model.setNewVersion(data.getString("version"));
						model.setURL(data.getString("url"));
					}
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fills both subject collections from data.banner and data.list. The entries of both arrays
	 * carry the same eight fields.
	 */
	public static boolean parseSubjectResponse(JSONObject obj,SubjectModel model){
		try {
			int result=obj.getInt("result");
			if(result<400){
				if(result==200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					
					//banner
					JSONArray bannerlist = data.getJSONArray("banner");
					// Both resets run before either loop, so a failure inside the list loop leaves
					// the banners filled and the list only partly filled.
					model.resetItemList();
					model.resetlistItemList();
					for(int i=0;i<bannerlist.length();i++){
						JSONObject banneritem = bannerlist.getJSONObject(i);
						SubjectBinnerItemInfo info = model.createSubjectbinnerItemInfo();
						info.ID=banneritem.getInt("id");
						info.title = banneritem.getString("title");
						info.shorttitle = banneritem.getString("shorttitle");
						info.type = banneritem.getInt("type");
						info.detailtype = banneritem.getInt("detailtype");
						info.needlogin = banneritem.getInt("needlogin");
						info.detailurl = banneritem.getString("detailurl");
						info.imageurl=banneritem.getString("imageurl");
						model.addbinnerItem(info);
					}
					
					// list
					JSONArray list = data.getJSONArray("list");
					for(int i=0;i<list.length();i++){
						JSONObject item = list.getJSONObject(i);
						SubjectListItemInfo info=model.createSubjectlistItemInfo();
						info.ID=item.getInt("id");
						info.title=item.getString("title");
						info.shorttitle=item.getString("shorttitle");
						info.type=item.getInt("type");
						info.detailtype=item.getInt("detailtype");
						info.needlogin=item.getInt("needlogin");
						info.detailurl=item.getString("detailurl");
						info.imageurl=item.getString("imageurl");
						model.addlistItem(info);
					}
					
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
/**
 * Only acknowledges success: on 200 nothing but the timestamp is stored.
 */
public static boolean parsePushResponse(JSONObject obj,PushModel model){
		
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * On 200, stores the server's message text, which is required in data.
	 */
	public static boolean parseFeedbackResponse(JSONObject obj,FeedBackModel model){
		
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					String message = data.getString("message");
					model.setMessage(message);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stores the integer data.login exactly as the server sent it.
	 */
	public static boolean parseStatusCheckResponse(JSONObject obj,StatusCheckModel model){
		
		try {
			int result =obj.getInt("result");
			if(result < 400){
				if(result == 200){
					long timestamp = obj.getLong("timestamp");
					model.setTimestamp(timestamp);
					JSONObject data = obj.getJSONObject("data");
					int login = data.getInt("login");
					model.setLogin(login);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
