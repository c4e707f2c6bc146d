/*
 * Maps each key to attributes, storing a bare Attribute for a single value and a Vector once the
 * key repeats. The two ASN.1 constructors feed every element through add, keyed by its getKey. The
 * readers getFirst, getAll and values each unwrap both shapes. copyTable is shallow: keys and
 * values, including the Vectors, are shared with the source table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each ObjectIdentifier to a single Attribute, or to a Vector of Attributes once the key has been
 * added more than once. Readers must handle both shapes.
 */
public class MultiValueTable {

    public  Hashtable table = new Hashtable();



    // Stores a single value directly; a second value for the same key turns the entry into a Vector
    public final void add(ObjectIdentifier oid, Attribute value) {
        Object cached = this.table.get(oid);
        Vector  v;


        if ( cached == null )
            this.table.put(oid, value);
        else {
            // For example, add(k, a) stores a; add(k, b) turns it into [a, b]; add(k, c) appends
            // to give [a, b, c].
            if (cached instanceof Attribute) {
             v = new Vector();
            v.addElement(cached);
            v.addElement(value);}
            else {
                v= (Vector) cached ;
                v.addElement(value);

            }

            this.table.put(oid, v);
        }



    }

    public final Hashtable copyTable(Hashtable in) {
        Hashtable  out  = new Hashtable();
        Enumeration e = in.keys();

        while (e.hasMoreElements()) {
            Object to = e.nextElement();
            out.put(to, in.get(to));
        }

        return out;
    }

    public Attribute getFirst(ObjectIdentifier oid) {
        Object put = table.get(oid);
        // An absent key gives null, because the cast of null succeeds.
        return put instanceof Vector ? (Attribute) ((Vector) put).elementAt(0) : (Attribute) put;
    }

    /**
     * An absent key gives an empty vector rather than null.
     */
    public ASN1EncodableVector getAll(ObjectIdentifier oid) {

        ASN1EncodableVector val =new ASN1EncodableVector();
        Object put = table.get(oid);
        if (put instanceof Vector) {
            Enumeration e = ((Vector) put).elements();
            while (e.hasMoreElements()) val.add((Attribute) e.nextElement());

        } else if (put != null) val.add((Attribute) put);

        return val;
    }


    public ASN1EncodableVector values()
    {
        ASN1EncodableVector val = new ASN1EncodableVector();

        // Output order follows the Hashtable's enumeration order, not the order in which the
        // values were added.
        Enumeration e = this.table.elements();

        while (e.hasMoreElements())
        {
            Object val_1 = e.nextElement();

            if (val_1 instanceof Vector)
            {
                Enumeration en = ((Vector)val_1).elements();

                while (en.hasMoreElements())
                {
                    Attribute instance = Attribute.fromObject(en.nextElement());

                    val.add(instance);
                }
            }
            else
            {
                Attribute instance = Attribute.fromObject(val_1);
                val.add(instance);
            }
        }

        return val;
    }

    public Hashtable toHashtable() {

        return this.copyTable(this.table);
    }

    public MultiValueTable(Hashtable   attrs) {
       // The copy replaces the empty table that the field initializer created.
       table = copyTable(attrs);
    }

    public MultiValueTable(ASN1EncodableVector val) {
        for (int i = 0; i != val.size(); i++)
        {
            Attribute attr = Attribute.fromObject(val.get(i));
            add(attr.getKey(), attr);
        }


    }

    public MultiValueTable(ASN1Set seq)
    {
        for (int i = 0; i != seq.size(); i++)
        {

            Attribute attr = Attribute.fromObject(seq.getObjectAt(i));
            add(attr.getKey(), attr);
        }

    }






}
