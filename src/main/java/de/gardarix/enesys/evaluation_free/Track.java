/*
 * Mutable Serializable holder for one track: its name, date, time, point count, duration and total
 * distance, plus eleven lists of Double values. Each getter returns exactly the reference stored
 * by its setter, with no copying, validation or computed values, so callers share the lists with
 * the Track. Until a setter runs, numbers read as 0 and strings and lists read as null.
 */
package de.gardarix.enesys.evaluation_free;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a Track succeeds only if every List assigned here is itself serializable, as
 * ArrayList is; a non-serializable list causes a NotSerializableException at write time.
 */
public class Track implements Serializable {


    private String trackName;
    private String trackDate;
    private String trackTime;
    /**
     * Stored independently of the list sizes; nothing here keeps it equal to the length of any
     * list.
     */
    private int trackPoints;
    private double duration;
    private double totalDistance;
    /**
     * The lists are unrelated as far as this class goes: their sizes and ordering are whatever the
     * setters received.
     */
    private List<Double> trackLongitudes;
    private List<Double> trackLatitudes;
    private List<Double> trackAltitudes;
    private List<Double> trackSpeeds;
    private List<Double> trackTimeStamps;
    private List<Double> trackDistances;
    private List<Double> trackDistanceSums;
    private List<Double> trackGPSStats;
    private List<Double> trackTimeDiffSums;
    private List<Double> trackCalcAccels;
    private List<Double> trackGPSSignals;


    //get
    public String getTrackName() {
        return trackName;
    }

    public String getTrackDate() {
        return trackDate;
    }

    public String getTrackTime(){return trackTime;}

    public int getTrackPoints() {
        return trackPoints;
    }

    public double getDuration() {
        return duration;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Returns the live list, so a caller's changes to it also change this Track's data.
     */
    public List<Double> getTrackLongitudes() {
        return trackLongitudes;
    }

    public List<Double> getTrackLatitudes() {
        return trackLatitudes;
    }

    public List<Double> getTrackAltitudes() {
        return trackAltitudes;
    }

    public List<Double> getTrackSpeeds() {
        return trackSpeeds;
    }

    public List<Double> getTrackTimeStamps() {
        return trackTimeStamps;
    }

    public List<Double> getTrackDistances() {
        return trackDistances;
    }

    public List<Double> getTrackDistanceSums() {
        return trackDistanceSums;
    }

    public List<Double> getTrackGPSStats() {
        return trackGPSStats;
    }

    public List<Double> getTrackTimeDiffSums() {
        return trackTimeDiffSums;
    }

    public List<Double> getTrackCalcAccels() {
        return trackCalcAccels;
    }

    public List<Double> getTrackGPSSignals() {
        return trackGPSSignals;
    }

    //set
    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setTrackDate(String trackDate) {
        this.trackDate = trackDate;
    }

    public void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }

    public void setTrackPoints(int trackPoints) {
        this.trackPoints = trackPoints;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Stores the caller's list itself, so later edits through either reference show up in both
     * places; passing null is accepted.
     */
    public void setTrackLongitudes(List<Double> trackLongitudes) {
        this.trackLongitudes = trackLongitudes;
    }

    public void setTrackLatitudes(List<Double> trackLatitudes) {
        this.trackLatitudes = trackLatitudes;
    }

    public void setTrackAltitudes(List<Double> trackAltitudes) {
        this.trackAltitudes = trackAltitudes;
    }

    public void setTrackSpeeds(List<Double> trackSpeeds) {
        this.trackSpeeds = trackSpeeds;
    }

    public void setTrackTimeStamps(List<Double> trackTimeStamps) {
        this.trackTimeStamps = trackTimeStamps;
    }

    public void setTrackDistances(List<Double> trackDistances) {
        this.trackDistances = trackDistances;
    }

    public void setTrackDistanceSums(List<Double> trackDistanceSums) {
        this.trackDistanceSums = trackDistanceSums;
    }

    public void setTrackGPSStats(List<Double> trackGPSStats) {
        this.trackGPSStats = trackGPSStats;
    }

    public void setTrackTimeDiffSums(List<Double> trackTimeDiffSums) {
        this.trackTimeDiffSums = trackTimeDiffSums;
    }

    public void setTrackCalcAccels(List<Double> trackCalcAccels) {
        this.trackCalcAccels = trackCalcAccels;
    }

    public void setTrackGPSSignals(List<Double> trackGPSSignals) {
        this.trackGPSSignals = trackGPSSignals;
    }
}
