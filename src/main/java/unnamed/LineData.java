/*
 * Holds a list of data sets and folds their per-set figures into chart-wide ones: the total entry
 * count, one shared value formatter, and the x and y extremes across all sets. The constructor
 * keeps the list reference as passed, so later changes to that list show here.
 */
package unnamed;

import java.util.List;

/**
 * The data sets of a line chart.
 */
public class LineData
{
	private final List<DataSet> dataSets;

	public LineData( List<DataSet> dataSets )
	{
		this.dataSets = dataSets;
	}

	public List<DataSet> getDataSets()
	{
		return dataSets;
	}

	public int getDataSetCount()
	{
		return dataSets.size();
	}

	/**
	 * Null when the index is out of range.
	 */
	public DataSet getDataSetByIndex( int index )
	{
		return index >= 0 && index < dataSets.size() ? dataSets.get( index ) : null;
	}

	public int getIndexOfDataSet( DataSet dataSet )
	{
		return dataSets.indexOf( dataSet );
	}

	/**
	 * Entries of all sets together.
	 */
	public int getEntryCount()
	{
		int count = 0;
		for ( DataSet set : dataSets )
			count += set.getEntryCount();
		return count;
	}

	/**
	 * Gives every set the same value formatter.
	 */
	public void setValueFormatter( ChartValueFormatter formatter )
	{
		for ( DataSet set : dataSets )
			set.setValueFormatter( formatter );
	}

	public float getXMin()
	{
		float min = Float.MAX_VALUE;
		// Empty sets are skipped because their getXMin reports 0, which would pull the minimum
		// down to 0. For example, one set starting at x 500 plus an empty set gives 500, not 0.
		for ( DataSet set : dataSets )
			if ( set.getEntryCount() > 0 )
				min = Math.min( min, set.getXMin() );
		// The sentinel is left only when no set has any entries, and then 0 is returned. The other
		// three extremes follow the same rule.
		return min == Float.MAX_VALUE ? 0 : min;
	}

	public float getXMax()
	{
		float max = -Float.MAX_VALUE;
		for ( DataSet set : dataSets )
			if ( set.getEntryCount() > 0 )
				max = Math.max( max, set.getXMax() );
		return max == -Float.MAX_VALUE ? 0 : max;
	}

	public float getYMin()
	{
		float min = Float.MAX_VALUE;
		for ( DataSet set : dataSets )
			if ( set.getEntryCount() > 0 )
				min = Math.min( min, set.getYMin() );
		return min == Float.MAX_VALUE ? 0 : min;
	}

	public float getYMax()
	{
		float max = -Float.MAX_VALUE;
		for ( DataSet set : dataSets )
			if ( set.getEntryCount() > 0 )
				max = Math.max( max, set.getYMax() );
		return max == -Float.MAX_VALUE ? 0 : max;
	}
}
