//SKEL
package unnamed;
public interface CommandInterface { public static class Stub {} }
