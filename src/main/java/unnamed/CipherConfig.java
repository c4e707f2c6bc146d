/*
 * Holds one cipher setup, made of a data string, a version, an algorithm and an IV, and carries it
 * across process and storage boundaries. The same field order is used by two pairs of methods:
 * serialize and the byte-array constructor pair up through Java object streams, while
 * writeToParcel and the Parcel constructor pair up through CREATOR. In both formats the IV is
 * written only for the two CBC algorithms, so readers check the algorithm before deciding whether
 * an IV follows.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CipherConfig implements Parcelable{

	public final static String TAG = "kx";
	public static long bufferSize = 131072L;

	/**
	 * Constants are stored by ordinal, so reordering or inserting them changes how already stored
	 * bytes and parcels decode.
	 */
	public enum CipherAlgorithm{
		
		AES_256_ECB_PKCS5,
		AES_256_CBC_PCKS7,
		AES_128_ECB_PKCS5,
		AES_256_CBC_PCKS7_128KB;
		
		public static CipherAlgorithm[] allValues() {
			
			// Builds a new array on each call, listing the constants in declaration order.
			CipherAlgorithm[] cipherAlgo = new CipherAlgorithm[4];
			cipherAlgo[0] = AES_256_ECB_PKCS5;
			cipherAlgo[1] = AES_256_CBC_PCKS7;
			cipherAlgo[2] = AES_128_ECB_PKCS5;
			cipherAlgo[3] = AES_256_CBC_PCKS7_128KB;
			
			return cipherAlgo;
		}
	};
	
	public final String data;
	public final String iv;
	public final CipherAlgorithm algorithm;
	public int version;
	
	
	public byte[] serialize(){

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			oos.writeInt(version);
			oos.writeInt(algorithm.ordinal());
			// ECB variants write no IV; the readers mirror this and fill in an empty string
			// instead.
			if(algorithm == CipherAlgorithm.AES_256_CBC_PCKS7 || algorithm == CipherAlgorithm.AES_256_CBC_PCKS7_128KB){
				oos.writeObject(iv);
			}
			oos.flush(); 
			
			return baos.toByteArray();
			
		} catch (Exception e) {
			FileLogger.logError(TAG, e);
		}
		// Any failure is logged and reported as null rather than thrown, so callers must check the
		// result.
		return null;
	}
	
	public CipherAlgorithm getAlgorithm() {
		return algorithm;
	}
	
	public String getData() {
		return data;
	}
	
	public String getIv() {
		// A null IV reads back as an empty string here, while equals and hashCode still see the
		// stored value.
		return (iv == null) ? "" : iv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CipherConfig other = (CipherConfig) obj;
		if (!data.equals(other.data))
			return false;
		if (iv == null ? other.iv != null : !iv.equals(other.iv))
			return false;
		if(version != other.version)
			return false;
		if (algorithm != other.algorithm)
			return false;
		return true;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal configs hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((iv == null) ? 0 : iv.hashCode());
		result = prime * result + (algorithm == null ? 0 : algorithm.hashCode());
		result = prime * result + version;
		return result;
	}

	/**
	 * Stores the IV as given; for ECB algorithms neither format writes it, so its value is not
	 * carried over.
	 */
	public CipherConfig(String data, int version, CipherAlgorithm algorithm, String iv) {
		super();
		this.data = data;
		this.version = version;
		this.algorithm = algorithm;
		this.iv = iv;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(data);
		parcel.writeInt(version);
		parcel.writeInt(algorithm.ordinal());
		if(algorithm == CipherAlgorithm.AES_256_CBC_PCKS7 || algorithm == CipherAlgorithm.AES_256_CBC_PCKS7_128KB) {
			parcel.writeString(iv);
		}
	}
	
	public CipherConfig(Parcel parcel){
		data = parcel.readString();
		version = parcel.readInt();
		algorithm = CipherAlgorithm.values()[parcel.readInt()];
		if(algorithm == CipherAlgorithm.AES_256_CBC_PCKS7 || algorithm == CipherAlgorithm.AES_256_CBC_PCKS7_128KB) {
			iv = parcel.readString();
		} else {
			iv = "";
		}
	}
	
	public CipherConfig(byte[] data) throws IOException, ClassNotFoundException{

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        this.data = (String) ois.readObject();
        this.version = ois.readInt();
        int ordinal = ois.readInt();
        // Rejects ordinals the enum cannot hold; with four constants, a stored 4 or -1 raises
        // ArrayIndexOutOfBoundsException before indexing.
        if (ordinal < 0 || ordinal >= CipherAlgorithm.values().length) {
        	throw new ArrayIndexOutOfBoundsException("EncryptionAlgo enum value is out of bound. Found Value: " + ordinal + 
                    " Max Value Possible: " + (CipherAlgorithm.values().length -1) );
        }
        this.algorithm = CipherAlgorithm.values()[ordinal];
        if(algorithm == CipherAlgorithm.AES_256_CBC_PCKS7 || algorithm == CipherAlgorithm.AES_256_CBC_PCKS7_128KB) {
        	this.iv = (String) ois.readObject();
        } else {
        	this.iv = "";
        }
	}
	
	/**
	 * Lets Android rebuild instances from a Parcel by way of the Parcel constructor.
	 */
	public static final Parcelable.Creator<CipherConfig> CREATOR = new Parcelable.Creator<CipherConfig>() {

        @Override
        public CipherConfig createFromParcel(Parcel p) {
            return new CipherConfig(p);
        }

        @Override
        public CipherConfig[] newArray(int size) {
            return new CipherConfig[size];
        }
    };
}
