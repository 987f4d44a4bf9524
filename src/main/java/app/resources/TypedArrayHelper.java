/*
 * Resolves styled attribute values: colour state lists and drawables go through AppCompatResources
 * when the attribute names a resource, and theme attribute references are followed for dimensions.
 * It also reports font-scale thresholds. Every method is static and keeps no state, and none
 * recycles the TypedArray passed in.
 */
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
   * Uses AppCompatResources when the attribute holds a resource id; a literal colour gives id 0
   * and falls through to the TypedArray's own getColorStateList, as does a null AppCompat result.
   */
  public static ColorStateList resolveColorStateList(Context context, TypedArray attributes, int index)
  {
    if (attributes.hasValue(index))
    {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0)
      {
        ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
        if (colorStateList != null)
          return colorStateList;
      }
    }
    return attributes.getColorStateList(index);
  }

  /**
   * Same steps as resolveColorStateList, for a TintTypedArray.
   */
  public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray attributes, int index)
  {
    if (attributes.hasValue(index))
    {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0)
      {
        ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
        if (colorStateList != null)
          return colorStateList;
      }
    }
    return attributes.getColorStateList(index);
  }

  /**
   * For a theme attribute reference, value.data holds the attribute id, looked up in the context's
   * theme through a one-element array, hence index 0; that temporary array is recycled before
   * returning. Other values are read directly, with defaultValue when absent.
   */
  public static int resolveDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue)
  {
    TypedValue value = new TypedValue();
    // A theme attribute reference is resolved against the context's theme
    if ((attributes.getValue(index, value)) && (value.type == TypedValue.TYPE_ATTRIBUTE))
    {
      TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[] { value.data });
      int size = themeAttributes.getDimensionPixelSize(0, defaultValue);
      themeAttributes.recycle();
      return size;
    }
    return attributes.getDimensionPixelSize(index, defaultValue);
  }

  public static Drawable resolveDrawable(Context context, TypedArray attributes, int index)
  {
    if (attributes.hasValue(index))
    {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0)
      {
        Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
        if (drawable != null)
          return drawable;
      }
    }
    return attributes.getDrawable(index);
  }

  /**
   * Returns index when that attribute is set, else fallbackIndex, so a caller can prefer one
   * attribute and fall back to another.
   */
  static int getIndexOrDefault(TypedArray attributes, int index, int fallbackIndex)
  {
    if (attributes.hasValue(index))
      return index;
    return fallbackIndex;
  }

  /**
   * Wraps context in the theme the attribute names; returns null when the attribute is absent or
   * not a resource, so callers must handle null.
   */
  public static ContextThemeWrapper resolveThemedWrapper(Context context, TypedArray attributes, int index)
  {
    if (attributes.hasValue(index))
    {
      int resourceId = attributes.getResourceId(index, 0);
      if (resourceId != 0)
        return new ContextThemeWrapper(context, resourceId);
    }
    return null;
  }

  /**
   * A fontScale of 2.0 or more counts as extra large, so 1.5 is not.
   */
  public static boolean isExtraLargeFontScale(Context context)
  {
    return context.getResources().getConfiguration().fontScale >= 2.0F;
  }

  /**
   * A fontScale of 1.3 or more counts as large, so 1.5 is large and every extra-large scale is
   * large too.
   */
  public static boolean isLargeFontScale(Context context)
  {
    return context.getResources().getConfiguration().fontScale >= 1.3F;
  }
}
