/*
 * Holds the member's own rank entry and a ranking list that starts empty. RankInfoBO is
 * non-static, so each entry carries its enclosing VoteRankBO.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteRankBO implements Serializable{
	
	public RankInfoBO member_rank_info;
	public List<RankInfoBO> rank_list= new ArrayList<RankInfoBO>();
	
	public class RankInfoBO implements Serializable{
		public int rank;
		public int note_index;
		public int current_num;
		public String member_name;
		public boolean isSelf;
	}
}
