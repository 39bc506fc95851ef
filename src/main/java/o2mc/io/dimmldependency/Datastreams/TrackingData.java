/*
 * A value type for one configured tracker, holding the element's type, id, tag, alias and index
 * within its activity, plus a mutable list of chain links. Equality and hashing cover those five
 * fields but not the chain links. Two entries for the same element therefore compare equal even
 * when their links differ.
 */
package o2mc.io.dimmldependency.Datastreams;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One tracker of the configuration: the element it tracks, by id or by index within the
 * activity, and the chain links that are sent after it.
 * */

public class TrackingData {
    private String type;
    private String id;
    private String tag;
    private String alias;
    private int indexWithinActivity;
    /**
     * Starts as an empty list rather than null, so getChainLinks can be iterated or added to
     * without a check; setChainLinks swaps in the given list.
     */
    private ArrayList<TrackingData> chainLinks = new ArrayList<TrackingData>();

    public TrackingData(String type, String id, String tag, String alias, int indexWithinActivity) {
        this.type = type;
        this.id = id;
        this.tag = tag;
        this.alias = alias;
        this.indexWithinActivity = indexWithinActivity;
    }

    public String getId() {return this.id;}

    public int getIndexInActivity() {return this.indexWithinActivity;}

    public String getAlias() {return this.alias;}

    public void setAlias(String alias) {this.alias = alias;}

    public ArrayList<TrackingData> getChainLinks() {return this.chainLinks;}

    public void setChainLinks(ArrayList<TrackingData> chainLinks) {this.chainLinks = chainLinks;}

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrackingData)) {
            return false;
        }
        TrackingData t = (TrackingData) o;
        return Objects.equals(type, t.type) && Objects.equals(id, t.id) && Objects.equals(tag, t.tag)
                && Objects.equals(alias, t.alias) && indexWithinActivity == t.indexWithinActivity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, tag, alias, indexWithinActivity);
    }
}
