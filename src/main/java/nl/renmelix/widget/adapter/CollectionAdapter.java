package nl.renmelix.widget.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Android list adapter that is also a List of item view models. While a filter is active,
 * itemViewModels holds the visible, filtered items and originalItemViewModels the full list.
 * Writes go to the full list and reads go to the visible one.
 */
public class CollectionAdapter 
    extends BaseAdapter 
    implements Filterable, List
{
  public interface IsItemEnabledListener
  {
    boolean isItemEnabled(int position, Object itemViewModel);
  }
  
  public interface ItemMatchesConstraintListener
  {
    boolean matchesConstraint(Object itemViewModel, CharSequence constraint);
  }
  
  private Context context; 
  private List<Object> itemViewModels = new ArrayList<Object>();
  private IsItemEnabledListener isItemEnabledListener;
  private ItemMatchesConstraintListener itemMatchesConstraintListener;
  /**
   * Keyed by the exact runtime class of a model, so a subclass of a registered model type has no
   * mapping of its own.
   */
  private final Map<Class<?>, Pair<Class<? extends ItemViewController>, Class<? extends ItemViewController>>> itemTypes = 
      new HashMap<Class<?>, Pair<Class<? extends ItemViewController>, Class<? extends ItemViewController>>>();
  /**
   * Holds both plain and drop down controller types. Its size is the view type count, and its
   * iteration order gives each type its index.
   */
  private final Set<Class<? extends ItemViewController>> itemViewTypes = 
      new HashSet<Class<? extends ItemViewController>>();
  private final Map<Class<? extends ItemViewController>, OnItemBindListener> viewOnBindListeners = 
      new HashMap<Class<? extends ItemViewController>, OnItemBindListener>();
  private final Map<Class<? extends ItemViewController>, OnItemBindListener> dropDownViewOnBindListeners = 
      new HashMap<Class<? extends ItemViewController>, OnItemBindListener>();
  
  private AdapterFilter filter;
  /**
   * Null until the first filtering run. After that it stays set, and every write goes to it.
   */
  private List<Object> originalItemViewModels;
  /**
   * Guards the list fields, because filtering runs off the UI thread while writes may come from
   * it.
   */
  private final Object lock = new Object();
  private boolean notifyOnChange = true;
  
  public CollectionAdapter(Context context)
  {
    this.context = context;
  }
  
  public Context getContext()
  {
    return context;
  }

  /**
   * Turning this off only skips notification until the next notifyDataSetChanged, which turns it
   * back on.
   */
  public void setNotifyOnChange(boolean notifyOnChange)
  {
    this.notifyOnChange = notifyOnChange;
  }

  public void setIsItemEnabledListener(IsItemEnabledListener listener)
  {
    this.isItemEnabledListener = listener;
  }

  public void setItemMatchesConstraintListener(ItemMatchesConstraintListener listener)
  {
    this.itemMatchesConstraintListener = listener;
  }
  
  /**
   * Register an item type by mapping the item view model to an item view 
   * 
   * @param itemViewModelType The item model type 
   * @param itemViewType The item view type to register 
   */
  public void registerItemType(
      Class<?> itemViewModelType, 
      Class<? extends ItemViewController> itemViewType)
  {
    registerItemType(itemViewModelType, itemViewType, null, null);
  }

  /**
   * Register an item type by mapping the item view model to an item view 
   * and an item drop down view 
   * 
   * @param itemViewModelType The item model type 
   * @param itemViewType The item view type to register 
   * @param itemDropDownViewType The item drop down view type to register 
   */
  public <M, VC extends ItemViewController, DVC extends ItemViewController>
  void registerItemType(
      Class<M> itemViewModelType, 
      Class<VC> itemViewType,
      Class<DVC> itemDropDownViewType)
  {
    registerItemType(itemViewModelType, itemViewType, null, itemDropDownViewType, null);
  }

  /**
   * Register an item type by mapping the item view model to an item view 
   * and adding an onBind listener
   * 
   * @param itemViewModelType The item model type
   * @param itemViewType The item view type to register 
   * @param onViewBindListener Item view on bind listener to call after bind  
   */
  public <M, VC extends ItemViewController>
  void registerItemType(
      Class<M> itemViewModelType, 
      Class<VC> itemViewType, 
      OnItemBindListener<M, VC> onViewBindListener)
  {
    registerItemType(itemViewModelType, itemViewType, onViewBindListener, null, null);
  }

  /**
   * Register an item type by mapping the item view model to an item view 
   * and drop down and adding an onBind listener
   * 
   * @param itemViewModelType The item model type
   * @param itemViewType The item view type to register 
   * @param onViewBindListener Item view on bind listener to call after bind  
   * @param itemDropDownViewType The item drop down view type to register 
   */
  public <M, VC extends ItemViewController, DVC extends ItemViewController>
  void registerItemType(
      Class<M> itemViewModelType, 
      Class<VC> itemViewType, 
      OnItemBindListener<M, VC> onViewBindListener,
      Class<DVC> itemDropDownViewType)
  {
    registerItemType(itemViewModelType, itemViewType, onViewBindListener, itemDropDownViewType, null);
  }

  /**
   * Register an item type by mapping the item view model to an item view 
   * and drop down and adding an onBind listener
   * 
   * @param itemViewModelType The item model type
   * @param itemViewType The item view type to register 
   * @param onViewBindListener Item view on bind listener to call after bind  
   * @param itemDropDownViewType The item drop down view type to register 
   * @param onDropDownViewBindListener Item drop down view on bind listener to call after bind 
   */
  public <M, VC extends ItemViewController, DVC extends ItemViewController>
  void registerItemType(
      Class<M> itemViewModelType, 
      Class<VC> itemViewType, 
      OnItemBindListener<M, VC> onViewBindListener,
      Class<DVC> itemDropDownViewType,
      OnItemBindListener<M, DVC> onDropDownViewBindListener)
  {
    // Registering a model type again replaces its mapping. Earlier controller types stay in
    // itemViewTypes and still count as view types.
    this.itemViewTypes.add(itemViewType);
    if (itemDropDownViewType != null)
    {
      this.itemViewTypes.add(itemDropDownViewType);
    }
    this.itemTypes.put(itemViewModelType, 
        Pair.<Class<? extends ItemViewController>, Class<? extends ItemViewController>>create(
            itemViewType, itemDropDownViewType));
    if (onViewBindListener != null)
    {
      viewOnBindListeners.put(itemViewType, onViewBindListener);
    }
    if (onDropDownViewBindListener != null)
    {
      // Keyed by the drop down view type, which is what bindView looks up for drop down views
      dropDownViewOnBindListeners.put(itemDropDownViewType, onDropDownViewBindListener);
    }
  }
  
  /**
   * Throws NullPointerException when the exact class of the model was never registered.
   */
  private Class<?> getItemTypeModel(int position)
  {
    Class<?> itemViewModelType = getItem(position).getClass();
    if (!itemTypes.containsKey(itemViewModelType))
    {
      throw new NullPointerException(String.format(
          "No view type mapping found for item view model: %s", 
          itemViewModelType.getName()));
    }
    return itemViewModelType;
  }
  
  private Class<? extends ItemViewController> getItemTypeView(int position)
  {
    Class<?> itemViewModelType = getItemTypeModel(position);
    return itemTypes.get(itemViewModelType).first;
  }
  
  private Class<? extends ItemViewController> getItemTypeDropDownView(int position)
  {
    Class<?> itemViewModelType = getItemTypeModel(position);
    return itemTypes.get(itemViewModelType).second;
  }
  
  /** 
   * List related methods
   */
  
  @Override
  public void add(int index, Object itemViewModel)
  {
    synchronized (lock)
    {
      // With an active filter the write goes to the full list. The visible list is rebuilt when
      // notifyDataSetChanged re-runs the filter with the last constraint.
      if (this.originalItemViewModels != null)
      {
        this.originalItemViewModels.add(index, itemViewModel);        
      }
      else
      {
        this.itemViewModels.add(index, itemViewModel);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
  }

  @Override
  public boolean add(Object itemViewModel)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      // Same split as add(int, Object). The other write methods below follow the same pattern.
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.add(itemViewModel);        
      }
      else
      {
        isModified = this.itemViewModels.add(itemViewModel);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public boolean addAll(int index, Collection collection)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.addAll(index, collection);        
      }
      else
      {
        isModified = this.itemViewModels.addAll(index, collection);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public boolean addAll(Collection collection)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.addAll(collection);        
      }
      else
      {
        isModified = this.itemViewModels.addAll(collection);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public void clear()
  {
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        this.originalItemViewModels.clear();        
      }
      else
      {
        this.itemViewModels.clear();
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
  }

  @Override
  public boolean contains(Object o)
  {
    // Reads use the visible list, so while filtered they see only the matching items, unlike the
    // writes above.
    return itemViewModels.contains(o);
  }

  @Override
  public boolean containsAll(Collection objects)
  {
    return itemViewModels.containsAll(objects);
  }

  @Override
  public Object get(int index)
  {
    return itemViewModels.get(index);
  }

  @Override
  public int indexOf(Object itemViewModel)
  {
    return itemViewModels.indexOf(itemViewModel);
  }

  @Override
  public Iterator<Object> iterator()
  {
    return itemViewModels.iterator();
  }

  @Override
  public int lastIndexOf(Object itemEntity)
  {
    return itemViewModels.lastIndexOf(itemEntity);
  }

  @Override
  public ListIterator<Object> listIterator()
  {
    return itemViewModels.listIterator();
  }

  @Override
  public ListIterator<Object> listIterator(int index)
  {
    return itemViewModels.listIterator(index);
  }

  @Override
  public Object remove(int index)
  {
    Object removedItemViewModel = null;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        removedItemViewModel = this.originalItemViewModels.remove(index);
      }
      else
      {
        removedItemViewModel = this.itemViewModels.remove(index);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return removedItemViewModel;
  }

  @Override
  public boolean remove(Object itemViewModel)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.remove(itemViewModel);        
      }
      else
      {
        isModified = this.itemViewModels.remove(itemViewModel);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public boolean removeAll(Collection collection)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.removeAll(collection);        
      }
      else
      {
        isModified = this.itemViewModels.removeAll(collection);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public boolean retainAll(Collection collection)
  {
    boolean isModified = false;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        isModified = this.originalItemViewModels.retainAll(collection);        
      }
      else
      {
        isModified = this.itemViewModels.retainAll(collection);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return isModified;
  }

  @Override
  public Object set(int index, Object itemViewModel)
  {
    Object replacedItemViewModel = null;
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        replacedItemViewModel = this.originalItemViewModels.set(index, itemViewModel);        
      }
      else
      {
        replacedItemViewModel = this.itemViewModels.set(index, itemViewModel);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
    return replacedItemViewModel;
  }

  @Override
  public int size()
  {
    return itemViewModels.size();
  }

  @Override
  public List<Object> subList(int fromIndex, int toIndex)
  {
    return itemViewModels.subList(fromIndex, toIndex);
  }

  @Override
  public Object[] toArray()
  {
    return itemViewModels.toArray();
  }

  @Override
  public Object[] toArray(Object[] array)
  {
    throw new UnsupportedOperationException("This method is not supported (yet)");
  }
  
  
  @Override
  public void sort(Comparator comparator)
  {
    synchronized (lock)
    {
      if (this.originalItemViewModels != null)
      {
        Collections.sort(this.originalItemViewModels, comparator);        
      }
      else
      {
        Collections.sort(this.itemViewModels, comparator);
      }
    }
    if (notifyOnChange) notifyDataSetChanged(true);
  }

  /** 
   * Adapter related methods
   */

  @Override
  public void notifyDataSetChanged()
  {
    notifyDataSetChanged(true);
  }
  
  private void notifyDataSetChanged(boolean notifyFilter)
  {
    // notifyFilter is false when the filter itself published the results, so filtering is not run
    // a second time.
    if (notifyFilter && hasFilter())
    {
      filter.notifyDataSetChanged();
    }
    super.notifyDataSetChanged();
    // Any notification turns automatic notification back on.
    notifyOnChange = true;
  }
  
  @Override
  public int getCount()
  {
    return size();
  }

  @Override
  public Object getItem(int position)
  {
    Object itemViewModel = get(position);
    if (itemViewModel == null)
    {
      throw new NullPointerException("The item view model must not be null");
    }
    return itemViewModel;
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are positions, so they change whenever items move or the filter result changes.
    return position;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    // Returning false makes the list ask isEnabled for each position.
    return false;
  }

  @Override
  public boolean isEnabled(int position)
  {
    return isEnabled(position, getItem(position));
  }
  
  private boolean isEnabled(int position, Object itemViewModel)
  {
    return (isItemEnabledListener == null || isItemEnabledListener.isItemEnabled(position, itemViewModel));
  }

  @Override
  public int getItemViewType(int position)
  {
    Class<? extends ItemViewController> viewType = getItemTypeView(position);
    // The index comes from a snapshot of the set and stays stable only while no new controller
    // type is registered. Example: with two registered types, the results are 0 and 1 in the set's
    // iteration order.
    return (new ArrayList<>(itemViewTypes)).indexOf(viewType);
  }

  @Override
  public int getViewTypeCount()
  {
    // The framework needs at least one view type, even before anything is registered.
    return (itemViewTypes.isEmpty() ? 1 : itemViewTypes.size());
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    Class<? extends ItemViewController> viewType = getItemTypeView(position);
    ItemViewController itemViewController = null;
    // A convert view is reused without a type check, because the framework only passes views with
    // the same getItemViewType, which maps to viewType.
    if (convertView == null)
    {
      // Create the view based on the specific item view type
      itemViewController = createView(viewType);
    }
    else
    {
      // Use the convert view with mapped item view type
      itemViewController = viewType.cast(convertView);
    }
    bindView(position, viewType, itemViewController, false);
    return (View) itemViewController;
  }
  
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    Class<? extends ItemViewController> viewType = getItemTypeDropDownView(position);
    View view = null;
    if (viewType == null)
    {
      // getView reuses a convert view unchecked, so one of another row's type is not passed on
      view = getView(position, getItemTypeView(position).isInstance(convertView) ? convertView : null, parent);
    }
    else
    {
      ItemViewController itemViewController = null;
      // Drop down views are not recycled by view type, so the class of the convert view must be
      // checked before reuse.
      if (convertView == null || !viewType.isAssignableFrom(convertView.getClass()))
      {
        // Create the view based on the specific item view type
        itemViewController = createView(viewType);
      }
      else
      {
        // Use the convert view with mapped item view type
        itemViewController = viewType.cast(convertView);
      }
      bindView(position, viewType, itemViewController, true);
      view = (View) itemViewController;
    }
    return view;
  }
  
  /**
   * Call the static build method of the view to add the context 
   */
  private ItemViewController createView(Class<? extends ItemViewController> viewType)
  {
    // Loads the generated class whose name ends in an underscore and calls its static
    // build(Context). Example: RowView becomes RowView_, and a name already ending in "_" is kept
    // as is.
    String className = viewType.getName();
    if (!className.endsWith("_"))
    {
      className += "_";
    }
    Class<?> viewTypeClass;
    Method buildMethod;
    try
    {
      viewTypeClass = Class.forName(className);
      buildMethod = viewTypeClass.getDeclaredMethod("build", Context.class);
    }
    catch (ClassNotFoundException | NoSuchMethodException e)
    {
      throw new IllegalStateException(
          "The ItemViewController must be enhanced with either the @EView or @EViewGroup " + 
          "annotation", e);
    }
    // The controller is returned and bound as a View, so the generated class must be one.
    if (!View.class.isAssignableFrom(viewTypeClass))
    {
      throw new IllegalStateException("The ItemViewController must be a View");
    }
    try
    {
      return (ItemViewController) buildMethod.invoke(null, context);
    }
    catch (IllegalAccessException | InvocationTargetException e)
    {
      throw new IllegalStateException("Unable to invoke the build method of the ItemViewController", e);
    }
  }
  
  private void bindView(
      int position, 
      Class<? extends ItemViewController> viewType,
      ItemViewController itemViewController, 
      boolean isDropDownView)
  {
    View view = (View) itemViewController;
    
    // Try to bind the item view model to the item view controller
    try 
    {
      Object itemViewModel = getItem(position);
      // Enabled state is set on every bind, since a recycled view keeps its last state.
      view.setEnabled(isEnabled(position, itemViewModel));
      // Unchecked because the type of the view model is not known at this point;
      // an incompatible view model surfaces as a ClassCastException.
      itemViewController.bind(itemViewModel);
      // Also call onBind on registered OnItemBindListeners
      OnItemBindListener listener =
          (isDropDownView ? dropDownViewOnBindListeners.get(viewType) : viewOnBindListeners.get(viewType));
      if (listener != null)
      {
        // getAdapterFilter creates the filter if none exists. From then on notifyDataSetChanged
        // re-runs filtering, and writes go to the full list.
        listener.onBind(itemViewModel, itemViewController, getAdapterFilter().getCurrentConstraint());
      }
    } 
    catch (ClassCastException e)
    {
      Class<?> itemViewModelType = getItemTypeModel(position);
      throw new IllegalStateException(
          String.format(
              "Incompatible types. The item view model (%s) cannot be bound to the ItemViewController (%s).", 
              itemViewModelType.getName(), viewType.getName()));
    }
  }
  
  
  /**
   * Filter related methods
   */
  
  /**
   * Filter the items contained in the list of item view models
   * @param constraint The constraint that is used to filter the
   * items within
   */
  public void filter(CharSequence constraint)
  {
    if (constraint == null || constraint.length() == 0)
    {
      // There is no constraint and no filter yet, so leave as is
      if (filter == null) return;
      // Otherwise reset the constraint to get original list of 
      // item view models and notify...
      constraint = null;
    }
    // Filtering runs asynchronously. Results reach the adapter later through publishResults. A
    // null constraint restores the full list.
    getFilter().filter(constraint);
  }

  private AdapterFilter getAdapterFilter()
  {
    return (AdapterFilter) getFilter();
  }

  @Override
  public Filter getFilter()
  {
    if (filter == null)
    {
      filter = new AdapterFilter();
    }
    return filter;
  }
  
  private boolean hasFilter()
  {
    return (filter != null);
  }
  
  /**
   * Filter implementation
   */
  private class AdapterFilter
      extends Filter
  {
    /**
     * Kept so notifyDataSetChanged can re-apply the last constraint after a write.
     */
    private CharSequence currentConstraint;
    
    protected CharSequence getCurrentConstraint()
    {
      return currentConstraint;
    }
    
    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
      currentConstraint = constraint;
      // The first run copies the current list as the full list. Later runs reuse it.
      if (originalItemViewModels == null)
      {
        // no original item view model list, complete list is original so save reference
        synchronized (lock)
        {
          originalItemViewModels = new ArrayList<Object>(itemViewModels);
        }
      }
      List<Object> origItemViewModels = null;
      // Make a copy of the original item view model list to avoid concurrency problems  
      synchronized (lock)
      {
        origItemViewModels = new ArrayList<Object>(originalItemViewModels);
      }
      
      FilterResults result = null;
      if (constraint == null || constraint.length() == 0)
      {
        // Returns a value object that holds the result of the filtering operation.
        result = getFilterResults(origItemViewModels);
      }
      else
      {
        List<Object> filteredViewModels = new ArrayList<Object>();
        for (Object itemViewModel : origItemViewModels)
        {
          // Without a matcher every item matches, so a non-empty constraint then shows all items.
          if (itemMatchesConstraintListener == null || 
              itemMatchesConstraintListener.matchesConstraint(itemViewModel, constraint))
          {
            filteredViewModels.add(itemViewModel);
          }
        }
        // Returns a value object that holds the result of the filtering operation.
        result = getFilterResults(filteredViewModels);
      }
      return result;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
      // The results come from a copy of the full list that a write may have changed since, so the
      // visible list is filtered again from the current full list.
      updateResults(performFiltering(constraint));
    }
    
    private FilterResults getFilterResults(List<Object> itemViewModels)
    {
      FilterResults result = new FilterResults();
      // This list becomes itemViewModels directly. It is always a fresh copy, never
      // originalItemViewModels itself.
      result.values = itemViewModels;
      result.count = itemViewModels.size();
      return result;
    }
    
    @SuppressWarnings("unchecked")
    private void updateResults(FilterResults results)
    {
      itemViewModels = (List<Object>) results.values;
      // An empty result invalidates the adapter instead of reporting a change.
      if (results.count <= 0)
      {
        // No results are available, so invalidate any currently displayed items.
        notifyDataSetInvalidated();
      }
      else
      {
        // The filter itself is already up to date, so do not notify it again...
        CollectionAdapter.this.notifyDataSetChanged(false);
      }
    }

    /**
     * Filters synchronously on the caller's thread rather than through filter(), so the visible
     * list is already current when the adapter's notification follows.
     */
    protected void notifyDataSetChanged()
    {
      // Re-do filter 
      FilterResults filterResults = filter.performFiltering(currentConstraint);
      // And update results
      updateResults(filterResults);
    }
    
  }

}
