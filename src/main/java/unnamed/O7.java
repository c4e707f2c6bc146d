package unnamed;

public final class O7 {
    public static final n5.g c = new n5.g<>();
    public static final n5.a d = new QP0();
    /**
     * d and c are declared above, so static initialization sets them before a is built.
     */
    public static final n5<P7> a = new n5<>("Auth.PROXY_API", O7.d, O7.c);
    public static final Ce0 b = new KR0();
}
