package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Static helpers that read styled attributes, preferring resources loaded through
 * AppCompatResources.
 */
public class TypedArrayHelper
{
  /**
   * An attribute that holds a resource id is loaded through the compat loader first. The array's
   * own getColorStateList is used when the attribute is unset, holds no id (such as a literal
   * colour), or the loader returns null.
   */
  public static ColorStateList resolveColorStateList(Context paramContext, TypedArray paramTypedArray, int paramInt)
  {
    if (paramTypedArray.hasValue(paramInt))
    {
      int i = paramTypedArray.getResourceId(paramInt, 0);
      if (i != 0)
      {
        ColorStateList localColorStateList1 = AppCompatResources.getColorStateList(paramContext, i);
        if (localColorStateList1 != null)
          return localColorStateList1;
      }
    }
    return paramTypedArray.getColorStateList(paramInt);
  }

  /**
   * Same fallback order as resolveColorStateList, for a TintTypedArray.
   */
  public static ColorStateList resolveColorStateListCompat(Context paramContext, TintTypedArray paramTintTypedArray, int paramInt)
  {
    if (paramTintTypedArray.hasValue(paramInt))
    {
      int i = paramTintTypedArray.getResourceId(paramInt, 0);
      if (i != 0)
      {
        ColorStateList localColorStateList1 = AppCompatResources.getColorStateList(paramContext, i);
        if (localColorStateList1 != null)
          return localColorStateList1;
      }
    }
    return paramTintTypedArray.getColorStateList(paramInt);
  }

  public static int resolveDimensionPixelSize(Context paramContext, TypedArray paramTypedArray, int paramInt1, int paramInt2)
  {
    TypedValue localTypedValue = new TypedValue();
    // Type 2 is a theme attribute reference, resolved against the context's theme
    if ((paramTypedArray.getValue(paramInt1, localTypedValue)) && (localTypedValue.type == 2))
    {
      // Index 0 of this one-entry array is the referenced attribute. It is recycled before
      // returning because TypedArrays are pooled.
      TypedArray localTypedArray = paramContext.getTheme().obtainStyledAttributes(new int[] { localTypedValue.data });
      int i = localTypedArray.getDimensionPixelSize(0, paramInt2);
      localTypedArray.recycle();
      return i;
    }
    return paramTypedArray.getDimensionPixelSize(paramInt1, paramInt2);
  }

  public static Drawable resolveDrawable(Context paramContext, TypedArray paramTypedArray, int paramInt)
  {
    if (paramTypedArray.hasValue(paramInt))
    {
      int i = paramTypedArray.getResourceId(paramInt, 0);
      if (i != 0)
      {
        Drawable localDrawable1 = AppCompatResources.getDrawable(paramContext, i);
        if (localDrawable1 != null)
          return localDrawable1;
      }
    }
    return paramTypedArray.getDrawable(paramInt);
  }

  /**
   * Only the first index is checked; the fallback index is returned without checking whether it
   * has a value.
   */
  static int getIndexOrDefault(TypedArray paramTypedArray, int paramInt1, int paramInt2)
  {
    if (paramTypedArray.hasValue(paramInt1))
      return paramInt1;
    return paramInt2;
  }

  /**
   * Returns null when the attribute is unset or holds no resource id.
   */
  public static ContextThemeWrapper resolveThemedWrapper(Context paramContext, TypedArray paramTypedArray, int paramInt)
  {
    if (paramTypedArray.hasValue(paramInt))
    {
      int i = paramTypedArray.getResourceId(paramInt, 0);
      if (i != 0)
        return new ContextThemeWrapper(paramContext, i);
    }
    return null;
  }

  /**
   * A font scale of 2.0 or more counts as extra large, and also as large below.
   */
  public static boolean isExtraLargeFontScale(Context paramContext)
  {
    return paramContext.getResources().getConfiguration().fontScale >= 2.0F;
  }

  /**
   * The threshold is inclusive: a scale of exactly 1.3 counts as large.
   */
  public static boolean isLargeFontScale(Context paramContext)
  {
    return paramContext.getResources().getConfiguration().fontScale >= 1.3F;
  }
}
