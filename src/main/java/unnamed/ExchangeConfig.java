//SKEL
package unnamed;
public class ExchangeConfig {}
