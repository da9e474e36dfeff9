/*
 * Mutable camera state built on Phone. The constructor passes the phone type taken from
 * Type.CAMERA, stores the given status and seeds resolution, sensitivity, alarm sound, alarm
 * duration and both zoom values. Every other field starts at Java's default of false, 0 or null.
 * The remaining members are final getters and setters that store and return values with no checks,
 * so no range rule, such as keeping currentZoom at or below maxZoom, is enforced here.
 */
package com.fenretec.camera.models;

// Class model camera
public final class Camera extends Phone {
    public Camera(String idUser, String name, boolean statusCamera) {
        // super must run before any field is assigned; Phone stores this value as its type, which
        // Phone.equals compares.
        super(idUser, name, Type.CAMERA.getValue());
        this.statusCamera = statusCamera;
        // Starting values: resolution 3, sensitivity 1, sound alarm 1, alarm duration 15, and zoom
        // 1.0 for both the maximum and the current value.
        resolution = 3;
        sensitivity = 1;
        soundAlarm = 1;
        durationAlarm = 15;
        maxZoom = 1;
        currentZoom = 1;
    }

    /**
     * The only flag taken from the constructor; the other booleans below start false.
     */
    private boolean statusCamera;
    private boolean typeCamera;
    private boolean stateCamera;
    /**
     * The string fields (token, error info, preview image, Android version, local time, model and
     * manufacturer) stay null until their setters run, so readers must handle null.
     */
    private String tokenFluxCamera;
    private boolean flash;
    /**
     * volume and maxVolume both start at 0, and setVolume does not compare against maxVolume.
     */
    private int volume;
    private int maxVolume;
    private boolean detectionMotion;
    /**
     * alarmActive and alarm are separate flags with separate accessors; setting one leaves the
     * other unchanged.
     */
    private boolean alarmActive;
    private String errorInfo;
    private boolean connectionProgress;
    /**
     * The zoom floats start at 1.0 from the constructor, yet their setters accept any float,
     * including values above maxZoom or below 1.
     */
    private float currentZoom;
    private float currentFrameOrientation;
    private String previewImage;
    private float maxZoom;
    private String androidVersion;
    private boolean alarm;
    private boolean nightMode;
    private boolean pingResponse;
    /**
     * The battery fields start at 0 and hold whatever their setters receive; no unit conversion
     * happens here.
     */
    private int batteryStatus;
    private String localTime;
    private float batteryTemperature;
    private String deviceModel;
    /**
     * Integer settings seeded by the constructor; their setters overwrite them without a range
     * check.
     */
    private int resolution;
    private int sensitivity;
    private int soundAlarm;
    private int durationAlarm;
    private String deviceManufacturer;
    private float batteryLevel;

    /**
     * Accessors only read or write the field; no listener is notified and no other field changes.
     */
    public final boolean getStatusCamera() {
        return statusCamera;
    }

    public final void setStatusCamera(boolean statusCamera) {
        this.statusCamera = statusCamera;
    }

    public final boolean getTypeCamera() {
        return typeCamera;
    }

    public final void setTypeCamera(boolean typeCamera) {
        this.typeCamera = typeCamera;
    }

    public final boolean getStateCamera() {
        return stateCamera;
    }

    public final void setStateCamera(boolean stateCamera) {
        this.stateCamera = stateCamera;
    }

    public final String getTokenFluxCamera() {
        return tokenFluxCamera;
    }

    public final void setTokenFluxCamera(String tokenFluxCamera) {
        this.tokenFluxCamera = tokenFluxCamera;
    }

    public final boolean getFlash() {
        return flash;
    }

    public final void setFlash(boolean flash) {
        this.flash = flash;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final int getMaxVolume() {
        return maxVolume;
    }

    public final void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public final boolean getDetectionMotion() {
        return detectionMotion;
    }

    public final void setDetectionMotion(boolean detectionMotion) {
        this.detectionMotion = detectionMotion;
    }

    public final boolean getAlarmActive() {
        return alarmActive;
    }

    public final void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public final String getErrorInfo() {
        return errorInfo;
    }

    public final void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public final boolean getConnectionProgress() {
        return connectionProgress;
    }

    public final void setConnectionProgress(boolean connectionProgress) {
        this.connectionProgress = connectionProgress;
    }

    public final float getCurrentZoom() {
        return currentZoom;
    }

    public final void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }

    public final float getCurrentFrameOrientation() {
        return currentFrameOrientation;
    }

    public final void setCurrentFrameOrientation(float currentFrameOrientation) {
        this.currentFrameOrientation = currentFrameOrientation;
    }

    public final String getPreviewImage() {
        return previewImage;
    }

    public final void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public final float getMaxZoom() {
        return maxZoom;
    }

    public final void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public final String getAndroidVersion() {
        return androidVersion;
    }

    public final void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public final boolean getAlarm() {
        return alarm;
    }

    public final void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public final boolean getNightMode() {
        return nightMode;
    }

    public final void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public final boolean getPingResponse() {
        return pingResponse;
    }

    public final void setPingResponse(boolean pingResponse) {
        this.pingResponse = pingResponse;
    }

    public final int getBatteryStatus() {
        return batteryStatus;
    }

    public final void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public final String getLocalTime() {
        return localTime;
    }

    public final void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public final float getBatteryTemperature() {
        return batteryTemperature;
    }

    public final void setBatteryTemperature(float batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final int getResolution() {
        return resolution;
    }

    public final void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public final int getSensitivity() {
        return sensitivity;
    }

    public final void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public final int getSoundAlarm() {
        return soundAlarm;
    }

    public final void setSoundAlarm(int soundAlarm) {
        this.soundAlarm = soundAlarm;
    }

    public final int getDurationAlarm() {
        return durationAlarm;
    }

    public final void setDurationAlarm(int durationAlarm) {
        this.durationAlarm = durationAlarm;
    }

    public final String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public final void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public final float getBatteryLevel() {
        return batteryLevel;
    }

    public final void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
