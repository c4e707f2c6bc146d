//SKEL
package unnamed;
public interface IAccountSync { public static class Stub {} }
