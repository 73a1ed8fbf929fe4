/*
 * Holds one weather alert as a mutable bean. Every field starts null and changes only through its
 * setter, and each getter returns the stored value unchanged. Times, severity, urgency and
 * certainty stay raw strings with no parsing or validation, so callers must read their format
 * themselves. Message type, event type and color are nested objects rather than plain strings.
 */
package com.qweather.sdk.response.alert;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes each non-null field, so the nested message type, event type and color
 * objects must be serializable when set. If one is not, writing an instance fails with
 * NotSerializableException.
 */
public class WeatherAlert implements Serializable {
    private String id;
    private String senderName;
    /**
     * The four time fields keep the strings supplied. Nothing here checks that they share one
     * format or that the effective time comes before the expire time.
     */
    private String issuedTime;
    private String effectiveTime;
    private String expireTime;
    private String onsetTime;
    /**
     * The message type pairs a code with a list of supersedes entries. Those entries are not
     * checked against other alerts' ids here.
     */
    private WeatherAlertMessageType messageType;
    /**
     * The list reference is stored and returned as is, without copying. Changes made to the list
     * passed to the setter, or to the list returned by the getter, show up in this alert.
     */
    private List<String> responseTypes;
    private WeatherAlertEventType eventType;
    /**
     * Severity, urgency and certainty are free strings rather than enums. Comparing them needs
     * exact spelling and case, because nothing normalizes them.
     */
    private String severity;
    private String urgency;
    private String certainty;
    private String description;
    private String instruction;
    private String criteria;
    private String headline;
    private String icon;
    private WeatherAlertColor color;

    public String getCertainty() {
        return this.certainty;
    }

    public WeatherAlertColor getColor() {
        return this.color;
    }

    public String getCriteria() {
        return this.criteria;
    }

    public String getDescription() {
        return this.description;
    }

    public String getEffectiveTime() {
        return this.effectiveTime;
    }

    public WeatherAlertEventType getEventType() {
        return this.eventType;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public String getHeadline() {
        return this.headline;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getInstruction() {
        return this.instruction;
    }

    public String getIssuedTime() {
        return this.issuedTime;
    }

    public WeatherAlertMessageType getMessageType() {
        return this.messageType;
    }

    public String getOnsetTime() {
        return this.onsetTime;
    }

    public List<String> getResponseTypes() {
        return this.responseTypes;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public String getSeverity() {
        return this.severity;
    }

    public String getUrgency() {
        return this.urgency;
    }

    public void setCertainty(String certainty) {
        this.certainty = certainty;
    }

    public void setColor(WeatherAlertColor weatherAlertColor) {
        this.color = weatherAlertColor;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setEventType(WeatherAlertEventType weatherAlertEventType) {
        this.eventType = weatherAlertEventType;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setIssuedTime(String issuedTime) {
        this.issuedTime = issuedTime;
    }

    public void setMessageType(WeatherAlertMessageType weatherAlertMessageType) {
        this.messageType = weatherAlertMessageType;
    }

    public void setOnsetTime(String onsetTime) {
        this.onsetTime = onsetTime;
    }

    public void setResponseTypes(List<String> responseTypes) {
        this.responseTypes = responseTypes;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }
}
