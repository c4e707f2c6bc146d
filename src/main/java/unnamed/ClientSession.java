package unnamed;

public class ClientSession extends x {
    public y value;

    public o extra = null;

    public boolean hasExtension;

    public static ClientSession fromEncoded(K taggedObject, boolean n) {
        return ClientSession.getInstance(E.p(taggedObject, n));
    }

    /**
     * Null returns null, and an existing ClientSession returns itself. A y or String is wrapped,
     * and anything else goes through E.q.
     */
    public static ClientSession getInstance(Object object) {
        if (object instanceof ClientSession || object == null) {
            return (ClientSession) object;
        }

        if (object instanceof y) {
            return new ClientSession((y) object);
        }

        if (object instanceof String) {
            return new ClientSession((String) object);
        }

        return new ClientSession(E.q(object));
    }

    @Override
    public D b() {
        p v = new p();

        v.a(this.value);

        // When hasExtension is set but extra is null, yp.d fills the second slot, so it is still
        // written.
        if (hasExtension) {
            if (this.extra != null) {
                v.a(this.extra);
            } else {
                v.a(yp.d);
            }
        }

        return new Ep(v);
    }

    public ClientSession(String s) {
        hasExtension = false;
        value = new y(s);
    }

    public ClientSession(y name) {
        hasExtension = false;

        this.value = name;
    }


    public ClientSession(y name, o extension) {
        hasExtension = true;

        this.value = name;
        this.extra = extension;
    }

    /**
     * Returns a new y built from value.t(), never the held instance.
     */
    public y copyName() {
        return new y(this.value.t());
    }


    public ClientSession(E seq) {
        hasExtension = false;

        // Accepts only one or two elements. A second element becomes the extension and sets
        // hasExtension.
        if (seq.v() < 1 || seq.v() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.v());
        }

        value = y.v(seq.s(0));


        if (seq.v() == 2) {
            hasExtension = true;
            this.extra = seq.s(1);
        } else {
            this.extra = null;
        }
    }

    public y getName() {
        return value;
    }

    public o getExtension() {
        return extra;
    }

}
