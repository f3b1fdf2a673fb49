/*
 * Plain data holder with no logic: SQLFunction.query fills every field from one row, and the
 * practice screens read the fields and flip flag through SQLFunction.
 */
package com.alneren.mytools;

/**
 * One question of a bank. type: 1 判断, 2 单选, 3 多选. corAns holds the right letters joined by "、"
 * ("B", "A、C、D"), or "✔"/"✘" for true/false. img is "<name>.jpg=<base64>" or empty. flag is set
 * when the question stands in its 错题集 (star lit).
 */
public class Bean {
    public int id;
    public String question;
    public String optionA, optionB, optionC, optionD;
    public String corAns;
    public String img;
    public int type;
    public boolean flag;
}
