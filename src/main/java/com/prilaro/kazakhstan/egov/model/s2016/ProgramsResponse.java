/*
 * Reply carrying a list of programs and an accompanying info block.
 */
package com.prilaro.kazakhstan.egov.model.s2016;

import java.util.ArrayList;

public class ProgramsResponse {

    public ArrayList<Program> programs;

    public BaseInfo info;

}
