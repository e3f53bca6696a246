/*
 * Models a user-reported issue: tracker and priority ids, subject, description, optional
 * attachments, an optional requirement id and a device snapshot. serialize produces the JSON body
 * with tracker, priority, subject, description and attachments only. isFull tells whether the text
 * is complete enough to send. clear resets the issue for reuse, and copyFrom makes an independent
 * copy of its list.
 */
package com.sysabex.common.models;

import android.text.TextUtils;

import com.sysabex.common.utils.IJsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Issue implements Serializable, IJsonSerializable {

    private static final long serialVersionUID = 1L;

    private List<AttachmentPair> _attachments;
    private String _description;
    private String _subject;
    private int _tracker;
    private int _priority;
    /**
     * Null means the issue is not tied to a requirement; serialize never sends it.
     */
    private Long _rid = null;
    private DeviceEnvironment mState;
    /**
     * Starts true and is changed only through setIsAttached; copyFrom and clear leave it as is.
     */
    private boolean mIsAttached = true;

    public Issue() {
    }

    public Issue(int trackerId, int priorityId, String subject, String description) {
        _tracker = trackerId;
        _priority = priorityId;
        _subject = subject;
        _description = description;
    }

    public Issue(int trackerId, int priorityId, String subject, String description,
            List<AttachmentPair> attachments) {
        this(trackerId, priorityId, subject, description);
        this._attachments = attachments;
    }

    public DeviceEnvironment getState() {
        return mState;
    }

    public boolean getIsAttached() {
        return mIsAttached;
    }

    public void setIsAttached(boolean isAttached) {
        mIsAttached = isAttached;
    }

    public void setState(DeviceEnvironment mState) {
        this.mState = mState;
    }

    public void setRequirementId(Long rid) {
        _rid = rid;
    }

    public void setTracker(int trackerId) {
        _tracker = trackerId;
    }

    public void setPriority(int priorityId) {
        _priority = priorityId;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setAttachments(List<AttachmentPair> attachments) {
        _attachments = attachments;
    }

    public int getIssueTypeId() {
        return _tracker;
    }

    public int getPriority() {
        return _priority;
    }

    public String getSummary() {
        return _subject;
    }

    public Long getRequirementId() {
        return _rid;
    }

    public boolean isSummaryEmpty() {
        return TextUtils.isEmpty(getSummary());
    }

    public String getDescription() {
        return _description;
    }

    public boolean isDescriptionEmpty() {
        return TextUtils.isEmpty(getDescription());
    }

    public List<AttachmentPair> getAttachments() {
        return _attachments;
    }

    public boolean isAttachmentsEmpty() {
        return _attachments == null || _attachments.isEmpty();
    }

    /**
     * Needs subject and description to hold non-whitespace text. A subject of "  " fails, because
     * trim leaves it empty.
     */
    public boolean isFull() {
        return _subject != null && _description != null && !TextUtils.isEmpty(_subject)
                && !TextUtils.isEmpty(_subject.trim()) && !TextUtils.isEmpty(_description)
                && !TextUtils.isEmpty(_description.trim());
    }

    /**
     * Empties the attachment list in place, so a list passed to setAttachments or the constructor
     * is emptied too. Subject and description become "" rather than null. State and the attached
     * flag are kept.
     */
    public void clear() {
        if (_attachments != null) {
            _attachments.clear();
        }

        _subject = "";
        _description = "";
        _rid = null;
        _tracker = 0;
        _priority = 0;
    }

    @Override
    public JSONObject serialize() {
        JSONObject issueJson = new JSONObject();

        try {
            issueJson.put("tracker", _tracker);
            issueJson.put("priority", _priority);
            issueJson.put("subject", _subject);
            issueJson.put("description", _description);

            // The "attachments" key appears only when at least one attachment exists; each becomes
            // an object with "file" content and "name".
            if (_attachments != null && _attachments.size() != 0) {
                JSONArray attachmentsArray = new JSONArray();

                for (int i = 0; i < _attachments.size(); ++i) {
                    JSONObject attachment = new JSONObject();

                    attachment.put("file", _attachments.get(i).getContent());
                    attachment.put("name", _attachments.get(i).getName());

                    attachmentsArray.put(attachment);
                }
                issueJson.put("attachments", attachmentsArray);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return issueJson;
    }

    /**
     * A null source gives a blank issue. The copy gets a new list holding the same AttachmentPair
     * objects, so clearing one issue's list leaves the other's. State is not copied, and the
     * attached flag takes its default of true.
     */
    public static Issue copyFrom(Issue copySrc) {
        Issue issue = new Issue();
        if(copySrc == null){
            return issue;
        }
        if (copySrc._attachments != null) {
            issue._attachments = new ArrayList<AttachmentPair>();
            issue._attachments.addAll(copySrc._attachments);
        }
        issue._description = copySrc._description;
        issue._priority = copySrc._priority;
        issue._rid = copySrc._rid;
        issue._subject = copySrc._subject;
        issue._tracker = copySrc._tracker;

        return issue;
    }
}
