/*
 * Groups an EditText's text as it changes by keeping spaces only at indexes 3 and 8 and inserting
 * them there, so "12345678901" shows as "123 4567 8901".
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class SpacingTextWatcher implements TextWatcher {
    int lastLength =0;
    EditText editText;
    boolean formatting;

    public SpacingTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (s == null || s.length() == 0)
            return;

        StringBuilder sb = new StringBuilder();
        //遍历内容,进行加空格处理
        for(int i = 0; i < s.length(); i++){
            //如果是第4位或第9位,或者当前字符不是空格
            if(i == 3 || i == 8 || s.charAt(i) != ' '){
                //追加到内容中
                sb.append(s.charAt(i));
                //如果长度是4或9,并且最后一位不是空格,在最后一位前插入空格
                if((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' '){
                    //追加空格
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }
        //如果当前内容不等于转换后的内容
        if(!sb.toString().equals(s.toString())){
            //获取当前光标
            int index = start + 1;
            //如果当前字符是空格
            if(start < sb.length() && sb.charAt(start) == ' '){
                // Typing "4" after "123" gives start 3 and the result "123 4"; index 3 is a space,
                // so the cursor moves from 4 to 5, after the 4.
                if(before == 0){//如果当前是添加操作
                    index++;
                }
                else{//如果是删除操作
                    index--;
                }
            }
            else{
                if(before == 1){//如果当前是删除操作
                    index--;
                }
            }

            // setText calls onTextChanged again; that nested pass finds the text already formatted
            // and stops at the equality check.
            editText.setText(sb.toString());
            // Clamped so the cursor never passes the end when a deletion shortens the text.
            editText.setSelection(Math.min(index, sb.length()));
        }

    }

    private void setFormattedText(StringBuffer sb){
        editText.setText(sb.toString());
        editText.setSelection(sb.length());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
