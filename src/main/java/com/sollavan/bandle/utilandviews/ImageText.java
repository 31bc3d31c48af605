/*
 * Replaces every regex match of a target string in some text with an inline image span.
 * setImageText does this in place on a TextView, and setArray repeats it for several views.
 * getImageString returns the styled builder, and showImageText shows that result in a toast.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示String内容的图片:
 * 通过指定String中的内容显示图片,如:target="preview_new";
 *
 */
public class ImageText
{
    
    public static void setArray(String target,Drawable drawable,TextView ... text)
    {
        for (int i = 0;i < text.length;i++)
        {
            setImageText(text[i],target,drawable);
        }
    }
    
    public static void setImageText(TextView text,String target,Drawable drawable)
    {
        // ImageSpan draws the image at the drawable's bounds, so they are set to its natural size
        // before any span is made.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        String temp=text.getText().toString();
        SpannableStringBuilder spannable=new SpannableStringBuilder(temp);
        
        // target is a regex, not literal text: for "a preview_new b" with target "preview_new" the
        // span covers 2 to 13, but a "." in target would match any character.
        Pattern p=Pattern.compile(target);
        Matcher m=p.matcher(temp);
        while (m.find())
        {
            CharacterStyle span=new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
            // Each match gets its own span object, all sharing one drawable; EXCLUSIVE_EXCLUSIVE
            // keeps text typed at either edge out of the span.
            spannable.setSpan(span,m.start(),m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spannable);
        
    }
    
    public static SpannableStringBuilder getImageString(String centent,String target,Drawable drawable)
    {
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        String temp=centent;
        SpannableStringBuilder spannable=new SpannableStringBuilder(temp);
        
        Pattern p=Pattern.compile(target);
        Matcher m=p.matcher(temp);
        while (m.find())
        {
            CharacterStyle span=new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(span,m.start(),m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
        
    }
    
    public static void showImageText(Context context,String centent,String target,Drawable drawable)
    {
        Toast.makeText(context,getImageString(centent,target,drawable),Toast.LENGTH_LONG).show();
    }
}
