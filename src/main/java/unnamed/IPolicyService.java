//SKEL
package unnamed;
public interface IPolicyService { public static class Stub {} }
