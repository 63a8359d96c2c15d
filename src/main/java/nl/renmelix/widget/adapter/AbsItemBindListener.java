/*
 * Turns the three-argument bind callback into a no-argument onBind, storing the model, controller
 * and constraint in protected fields that subclasses read.
 */
package nl.renmelix.widget.adapter;

public abstract class AbsItemBindListener<M, C extends ItemViewController>
    implements OnItemBindListener<M, C>
{
  protected M itemViewModel;
  protected C itemViewController;
  protected CharSequence currentConstraint; 

  @Override
  public void onBind(M itemViewModel, C itemViewController, CharSequence currentConstraint)
  {
    this.itemViewModel = itemViewModel;
    this.itemViewController = itemViewController;
    this.currentConstraint = currentConstraint;
    // Runs after all three fields are assigned, so the subclass sees this item's values; they stay
    // until the next bind replaces them.
    onBind();
  }
  
  public abstract void onBind();
}
