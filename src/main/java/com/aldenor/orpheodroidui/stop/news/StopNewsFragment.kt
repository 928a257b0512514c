package com.aldenor.orpheodroidui.stop.news

import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment

/** An HTML or URL tab: shown as an HTML stop. */
class StopNewsFragment : StopHTMLFragment()
