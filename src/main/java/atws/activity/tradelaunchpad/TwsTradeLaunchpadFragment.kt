package atws.activity.tradelaunchpad
// THROWAWAY - do not commit
class TwsTradeLaunchpadFragment : atws.activity.quotes.QuotesFragment()
