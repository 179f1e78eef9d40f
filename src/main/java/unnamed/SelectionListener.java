package unnamed;

public interface SelectionListener {
  
  /** Called when a point is selected */
  public void onSelect(final LatLng point, final LocationManager gpsHint);
  
  public void setIndex(int trackId);

}
