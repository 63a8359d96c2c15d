package nl.renmelix.widget.adapter;

/**
 * Listener called after an item view model has been bound to its view controller
 *
 * @param <M> Item view model type
 * @param <C> Item view controller type
 */
public interface OnItemBindListener<M, C extends ItemViewController>
{
  /**
   * Called when the item view model is bound together with a view controller 
   * 
   * @param itemViewModel The object that holds the data
   * @param itemViewController The view controller which is bound
   * @param currentConstraint The constraint used in case of filtering 
   */
  void onBind(M itemViewModel, C itemViewController, CharSequence currentConstraint);
}
