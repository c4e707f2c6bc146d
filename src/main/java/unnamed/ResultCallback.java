//SKEL
package unnamed;
public interface ResultCallback { public static class Stub {} }
