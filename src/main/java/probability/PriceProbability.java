/*
 * An immutable pair of a price and its probability that can travel in a Parcel. writeToParcel
 * writes the price and then the probability, and CREATOR reads them back in that same order.
 */
package probability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's probability that the price reaches a level by the time asked about.
 */
public class PriceProbability implements Parcelable {
    private final double m_price;
    private final double m_probability;

    public PriceProbability(double price, double probability) {
        m_price = price;
        m_probability = probability;
    }

    public double price() {
        return m_price;
    }

    /**
     * From 0 to 1.
     */
    public double probability() {
        return m_probability;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(m_price);
        dest.writeDouble(m_probability);
    }

    public static final Creator<PriceProbability> CREATOR = new Creator<PriceProbability>() {
        @Override
        public PriceProbability createFromParcel(Parcel src) {
            // Java evaluates arguments left to right, so the first readDouble is the price, which
            // matches the write order; reordering the writes would swap the two values.
            return new PriceProbability(src.readDouble(), src.readDouble());
        }

        @Override
        public PriceProbability[] newArray(int size) {
            return new PriceProbability[size];
        }
    };
}
