/*
 * Holds a millisecond instant and a chronology, both volatile and publicly writable. Each
 * constructor resolves the chronology through assembleChronology, then passes the millis through
 * the adjustMillis hook, then calls normalizeLimits, which swaps in the UTC form of the chronology
 * when the millis sit at Long.MIN_VALUE or Long.MAX_VALUE. setMillis reuses adjustMillis with the
 * current chronology.
 */
package unnamed;

import java.io.Serializable;
import org.joda.time.DateTimeZone;

public abstract class AbstractInstant extends BaseInstant implements RecurrenceDate,Serializable {

    /** Serialization version */
    private static final long serialVersionUID = -6728882245981L;

    /** The millis */
    public volatile long millis;

    /** The chronology to use */
    public volatile Chronology2 chronology;


    /**
     * Constructor using the current time and the default chronology.
     */
    public AbstractInstant() {
        this(ProtoCodec.currentMillis(), ChronologyProvider.getDefaultChronology());
    }

    public AbstractInstant(long timeMillis, DateTimeZone dcNode) {
        this(timeMillis, ChronologyProvider.getChronology(dcNode));

    }


    public AbstractInstant(long timeMillis, Chronology2 transaction) {
        super();
        // The chronology must be assigned first because adjustMillis on the next line receives it.
        this.chronology = assembleChronology(transaction);

        this.millis = adjustMillis(timeMillis,this.chronology  );
        normalizeLimits();
    }

    // At the extreme millis values the chronology is switched to its UTC form
    public final void normalizeLimits() {
        if (this.millis == Long.MIN_VALUE || this.millis == Long.MAX_VALUE) {
            this.chronology = this.chronology.withUtc();
        }

    }

    public Chronology2 assembleChronology(Chronology2 existingChronology){
     return    ProtoCodec.normalizeChronology(   existingChronology);
    }

    /**
     * This is a hook for subclasses; the base version returns its input unchanged, so 1000 stays
     * 1000.
     */
    public long adjustMillis(long proposalMillis, Chronology2 chrono) {
        return proposalMillis;
    }
    public void setMillis(long instant) {
        this.millis=this.adjustMillis( instant,this. chronology);
    }
    @Override
    public long getMillis() {
        return this.millis;
    }
    @Override
    public  Chronology2 getChronology() {
        return this.chronology;
    }
}
