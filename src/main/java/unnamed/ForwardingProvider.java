/*
 * Wraps a Selectable in a Record and is itself Selectable, reporting the delegate's isSelected.
 */
package unnamed;

public abstract class ForwardingProvider<M extends Selectable> extends Record<M> implements Selectable {
   public ForwardingProvider(Codec codec, M selectable) {
      super(codec, selectable);
   }

   @Override
   public boolean isSelected() {
      return this.getDelegate().isSelected();
   }
}
