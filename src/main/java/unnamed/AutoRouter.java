/*
 * Plans a path on a grid of 24-pixel cells with A* search and stores it as direction codes in the
 * mover's route array. autoRoute seeds the open list with the start cell and loops: popLowestCost
 * picks the open node with the lowest score, and expandNode relaxes its walkable neighbours
 * through relaxNeighbor, then moves it to the closed list. The lists, target and request live in a
 * fresh AutoRouter for each call, so targetY and targetX must be set before the first heuristic
 * call.
 */
package unnamed;

import java.util.Vector;

public final class AutoRouter extends GameScreen {
	private int gridScale=1;    //探索グリッドの縮尺
    private int targetY;        //ゴールの行(縮尺後)
    private int targetX;        //ゴールの列(縮尺後)
    private Mover request;
    private Vector closedList=null;
    private Vector openList=null;
    
    
	/** 移動経路の設定 ************************************************************/
	protected static final void autoRoute(Mover mover){
		TreeNode current;
		// Pixel positions become cell indices, so x 100 is column 4.
		int sx=mover.actor.x/24;
		int sy=mover.actor.y/24;
		int gx=mover.actor.targetX/24;
		int gy=mover.actor.targetY/24;
		
		//--- 経路0のクリア
		for(int i=0; i<mover.route.length; i++){
			mover.route[i]=0;
		}
		
		//--- スタートとゴールが一致していたら、ステータス0にして抜ける
		if(sx==gx && sy==gy){
			mover.pathIndex=0;
			return;
		}
		
		//--- 経路の検索
		AutoRouter rtr=new AutoRouter();
		rtr.request=mover;
		rtr.request.stepCount=0;
		rtr.closedList=new Vector();
		rtr.openList=new Vector();
		long st=System.currentTimeMillis();
		
		//A*アルゴリズムの開始
		rtr.targetY=gy/rtr.gridScale;
		rtr.targetX=gx/rtr.gridScale;
		TreeNode n=new TreeNode();
		n.row=sy/rtr.gridScale;
		n.col=sx/rtr.gridScale;
		n.cost=0;   //スタートから現在までの路線コストを求める
		n.estimate=rtr.heuristic(n.row, n.col); //現在からゴールまでの推定コストを求める
		n.score=n.cost+n.estimate; //全体の路線コストを求める
		rtr.openList.addElement(n);
		// popLowestCost leaves the node in the open list and expandNode removes it. A null result
		// means no cell is left to try, which ends the search with route[0] still 0.
		while((n = rtr.popLowestCost())!=null){
			if(n.row==gy/rtr.gridScale && n.col==gx/rtr.gridScale){
				long ed=System.currentTimeMillis();
				new StringBuffer("...auto routing time=").append(ed-st).toString();
				current=n;
				// The number of parent links is the number of steps, so codes are written from
				// index pathLength-1 down to 0 while walking back from the goal.
				int pathLength=0;
				while(current.parent!=null){
					current=current.parent;
					pathLength++;
				}
				// Each code describes the step from parent to current: 1 when the row drops by
				// one, 2 when it grows by one, 3 when the column drops by one, 4 when it grows by
				// one. For start (0,0) and goal (0,2), route becomes 4,4 and then zeros. Indices
				// up to 87 may be written.
				current=n;
				//経路は最大88手まで
				for(int i=pathLength-1; (current.parent!=null) && (i>=0)&&(i<88); i--){
					//下へ進むなら1
					if((current.parent.col-current.col==0)&&(current.parent.row-current.row==(int)1)){
						rtr.request.route[i]=1;
					}
					//上に進むなら2
					else if((current.parent.col-current.col==0)&&(current.parent.row-current.row==(int)-1)){
						rtr.request.route[i]=2;
					}
					//右に進むなら3
					else if((current.parent.col-current.col==(int)1)&&(current.parent.row-current.row==(int)0)){
						rtr.request.route[i]=3;
					}
					//左に進むなら4
					else if((current.parent.col-current.col==(int)-1)&&(current.parent.row-current.row==(int)0)){
						rtr.request.route[i]=4;
					}
					//動けないなら0
					else{
						rtr.request.route[i]=0;
					}
					current=current.parent;
				}
				break;
			}
			rtr.expandNode(n);
		}
		// route[0] stays 0 when the open list empties before the goal or the path is too long, and
		// that gives pathIndex -1.
		if(rtr.request.route[0]==0){
			rtr.request.pathIndex=-1;
		}else{
			rtr.request.pathIndex=0;
			rtr.request.actor.action=2;
		}
		rtr.closedList=null;
		rtr.openList=null;
		rtr.request=null;
	}
	//ノードの展開(上下左右の隣接マス)
	private void expandNode(TreeNode current){
		// Neighbours are tried in the order row-1, row+1, col-1, col+1, and on equal scores this
		// order decides which node popLowestCost picks.
		if(MapScreen.isWalkable((current.row-1),current.col)){
			int row=current.row-1;
			int col=current.col;
			this.relaxNeighbor(current, row, col);
		}
		if(MapScreen.isWalkable((current.row+1),current.col)){
			int row=current.row+1;
			int col=current.col;
			this.relaxNeighbor(current, row, col);
		}
		if(MapScreen.isWalkable((current.row),current.col-1)){
			int row=current.row;
			int col=current.col-1;
			this.relaxNeighbor(current, row, col);
		}
		if(MapScreen.isWalkable((current.row),current.col+1)){
			int row=current.row;
			int col=current.col+1;
			this.relaxNeighbor(current, row, col);
		}
		// The open entry is removed by cell position, first match only, after all neighbours are
		// handled.
		this.closedList.addElement(current);
		for(int i=0; i<this.openList.size(); i++){
			TreeNode n=(TreeNode)this.openList.elementAt(i);
			if(n.row==current.row && n.col==current.col){
				this.openList.removeElementAt(i);
				break;
			}
		}
	}
	/**
	 * Each step costs 1. Closed cells are skipped. An open cell gets the new parent only when the
	 * cost is lower, and its estimate is kept. A new cell gets its estimate once. From a node of
	 * cost 3, neighbours get cost 4.
	 */
	private void relaxNeighbor(TreeNode current, int row, int col){
		TreeNode successor=null;
		int tempCost=current.cost+1; //隣接マスへの移動コストは1
		boolean onClosedList=false;
		for (int i = 0; i < this.closedList.size(); i++){
			TreeNode n=(TreeNode)this.closedList.elementAt(i);
			if(n.row==row && n.col==col){
				onClosedList = true;
				break;
			}
		}
		if(!onClosedList){
			boolean onOpenList=false;
			//this.openListで判定する
			for(int i=0; i<this.openList.size(); i++){
				TreeNode n=(TreeNode)this.openList.elementAt(i);
				if(n.row==row && n.col==col){
					successor=n;
					onOpenList=true;
					break;
				}
			}
			//openListになければ追加する。
			if(onOpenList){
				if(tempCost<successor.cost){
					successor.parent=current;
					successor.cost=tempCost;
					successor.score=successor.cost+successor.estimate;
				}
			}else{
				successor=new TreeNode();
				successor.parent=current;
				successor.cost=tempCost;
				successor.estimate=this.heuristic(row, col);
				successor.score=successor.cost+successor.estimate;
				successor.row=row;
				successor.col=col;
				this.openList.addElement(successor);
			}
		}
	}
	/**
	 * Keeps the first node with the strictly lowest score, and returns null on an empty list.
	 */
	private TreeNode popLowestCost(){
		TreeNode lowest=null;
		int lowestF=999999999;
		for(int i=0; i<this.openList.size(); i++){
			TreeNode n=(TreeNode)this.openList.elementAt(i);
			if(n.score<lowestF){
				lowestF=n.score;
				lowest=n;
			}
		}
		return lowest;
	}
	/**
	 * Manhattan distance to the target: row 3, column 5 against target (1,1) gives 2+4=6.
	 */
	private int heuristic(int row,int col){
		return Math.abs(targetY-row)+Math.abs(targetX-col);
	}
}
