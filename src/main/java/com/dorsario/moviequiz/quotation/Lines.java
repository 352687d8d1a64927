/*
 * Holds one parser run's result: the accepted quotations, and a status that is -1 once input ended
 * or reading failed, else 0.
 */
package com.dorsario.moviequiz.quotation;

import java.util.ArrayList;
import java.util.List;

public class Lines {
    public List<String> list;
    public int status;

    public Lines() {
        list = new ArrayList<>(50);
        status = 0;
    }
}
