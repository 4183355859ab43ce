/*
 * Requests subject data for a region and lets JsonParser.parseSubjectResponse fill two lists,
 * banners and list entries, through this model's reset, create and add methods. Each update posts
 * ModelUpdateEvent objects of mode SUBJECT to the default EventBus: SEND after the request call
 * returns, then SUCCESS, RESULT_ERROR or NETWORK_ERROR. The getters hand out the live lists rather
 * than copies, so readers see every later clear and add.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *专题
 *
 */
public class SubjectModel extends BaseModel {

    /**
     * Banner entries in the order they were added; the getter returns this same list.
     */
    private ArrayList<SubjectBinnerItemInfo> mSubjectBinnerItemList = new ArrayList<SubjectBinnerItemInfo>();
    /**
     * List entries, kept apart from the banners and reset by their own method.
     */
    private ArrayList<SubjectListItemInfo> mSubjectlistItemList = new ArrayList<SubjectListItemInfo>();

    public SubjectModel(Context context) {
        super(context);
    }

    /**
     * Sends rgn and the inherited timestamp; nothing is returned, and results arrive as events.
     */
    public void update(String rgn) {
        HttpClientWrapper.getInstance().getSubjectItemRequest(mContext, new HttpResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Parser writes both lists, and its boolean selects SUCCESS or RESULT_ERROR.
                boolean success = JsonParser.parseSubjectResponse(response, SubjectModel.this);
                if (success) {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SUBJECT;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
                    EventBus.getDefault().post(event);
                } else {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SUBJECT;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Only the NETWORK_ERROR status goes out, without errorMsg.
                ModelUpdateEvent event = new ModelUpdateEvent();
                event.currentMode = ModelUpdateEvent.SUBJECT;
                event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
                EventBus.getDefault().post(event);
            }
        }, rgn, timestamp);

        {
            // SEND is posted after getSubjectItemRequest returns.
            ModelUpdateEvent event = new ModelUpdateEvent();
            event.currentMode = ModelUpdateEvent.SUBJECT;
            event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Clears only the banner list; the other list needs resetlistItemList, or a refresh appends to
     * stale entries.
     */
    public void resetItemList() {
        mSubjectBinnerItemList.clear();
    }

    public void resetlistItemList() {
        mSubjectlistItemList.clear();
    }

    /**
     * Returns a new empty object that is not stored until passed to addbinnerItem.
     */
    public SubjectBinnerItemInfo createSubjectbinnerItemInfo() {
        return new SubjectBinnerItemInfo();
    }

    public SubjectListItemInfo createSubjectlistItemInfo() {
        return new SubjectListItemInfo();
    }

    /**
     * Appends without checking, so a duplicate entry appears twice.
     */
    public void addbinnerItem(SubjectBinnerItemInfo subjectitemInfo) {
        mSubjectBinnerItemList.add(subjectitemInfo);
    }

    public void addlistItem(SubjectListItemInfo subjectlistitemInfo) {
        mSubjectlistItemList.add(subjectlistitemInfo);
    }

    /**
     * Returns the internal list itself, so callers that keep it see later refreshes.
     */
    public ArrayList<SubjectBinnerItemInfo> getSubjectBinnerItemList() {
        return mSubjectBinnerItemList;
    }

    public ArrayList<SubjectListItemInfo> getSubjectlistItemList() {
        return mSubjectlistItemList;
    }
}
