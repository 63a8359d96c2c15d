package nl.renmelix.widget.adapter;

/**
 * Interface to be implemented by a controller of a view that needs to be 
 * bound with an item view model. Implementations of this interface will 
 * be used by a {@link CollectionAdapter} to map an item view model to an 
 * {@link ItemViewController} so that the adapter can provide the appropriate
 * view to the widget to be bound to. 
 *
 * @param <T> Item view model type
 */
public interface ItemViewController<T>
{
  /**
   * Bind the item view model with the view of the controller. The item 
   * view model can not be null. 
   * 
   * @param itemViewModel The view model that needs to be bound
   */
  void bind(T itemViewModel);
}
