/*
 * Lists every EffectType as a round thumbnail with its name and highlights the one held in the
 * static MyApplication.selectedTheme. Choosing a different theme does these steps in order. It
 * starts clearing the old theme's frames on a background thread and empties the shared videoImages
 * list. It then switches and stores the new theme, restarts the preview in VideoPreviewActivity,
 * and starts ImageCreatorService with the new theme name. Tapping the theme that is already
 * selected does nothing.
 */
package photovideo.mixer.photovideomakerwithmusic.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import photovideo.mixer.photovideomakerwithmusic.R;
import photovideo.mixer.photovideomakerwithmusic.activity.VideoPreviewActivity;
import photovideo.mixer.photovideomakerwithmusic.helper.MyApplication;
import photovideo.mixer.photovideomakerwithmusic.service.ImageCreatorService;
import photovideo.mixer.photovideomakerwithmusic.theme.EffectType;

public class ThemeAdapter
  extends RecyclerView.Adapter
{
  private MyApplication app = MyApplication.getInstance();
  private VideoPreviewActivity activity;
  private LayoutInflater inflater;
  private ArrayList<EffectType> themes;
  
  public ThemeAdapter(VideoPreviewActivity activity)
  {
    this.activity = activity;
    // One row per enum constant, in declaration order.
    this.themes = new ArrayList(Arrays.asList(EffectType.values()));
    this.inflater = LayoutInflater.from(activity);
    this.app = MyApplication.getInstance();
  }
  
  /**
   * Starts a new thread that calls FileUtils.clearThemeFrames and returns at once without waiting.
   * The clearing can therefore still be running when the new theme's service starts.
   */
  private void runFfmpegCommand(final String themeName)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        FileUtils.clearThemeFrames(themeName);
      }
    }.start();
  }
  
  public void bindThemeHolder(ThemeAdapter.ThemeHolder holder, final int position)
  {
    EffectType theme = this.themes.get(position);
    Glide.with(this.activity).load(Integer.valueOf(theme.getThumbnail())).into(holder.thumbView);
    // The label is the enum's toString(), the same string used as the theme key when the theme is
    // stored and the service is started.
    holder.nameText.setText(theme.toString());
    // Enum constants are compared by identity, so at most one row is highlighted.
    if (theme == MyApplication.selectedTheme)
    {
      holder.thumbView.setBorderColor(this.activity.getResources().getColor(R.color.colorAccent));
      holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.colorAccent));
    }
    else
    {
      holder.thumbView.setBorderColor(this.activity.getResources().getColor(R.color.white));
      holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.white));
    }
    holder.clickableView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (ThemeAdapter.this.themes.get(position) != MyApplication.selectedTheme)
        {
          // Reads the old theme's name, so this call must stay before selectedTheme is reassigned.
          ThemeAdapter.this.runFfmpegCommand(MyApplication.selectedTheme.toString());
          MyApplication.videoImages.clear();
          MyApplication.selectedTheme = ThemeAdapter.this.themes.get(position);
          ThemeAdapter.this.app.setCurrentTheme(ThemeAdapter.this.activity, MyApplication.selectedTheme.toString());
          ThemeAdapter.this.activity.restartPreview();
          Intent intent = new Intent(ThemeAdapter.this.activity, ImageCreatorService.class);
          // The extra is read back through getCurrentTheme after setCurrentTheme has stored the
          // new name.
          intent.putExtra("selected_theme", ThemeAdapter.this.app.getCurrentTheme(ThemeAdapter.this.activity));
          ThemeAdapter.this.activity.startService(intent);
          // Rebinds every row so the old and new selections swap colours.
          ThemeAdapter.this.notifyDataSetChanged();
        }
      }
    });
  }
  
  public ThemeAdapter.ThemeHolder createHolder(ViewGroup parent, int viewType)
  {
    return new ThemeAdapter.ThemeHolder(this.inflater.inflate(R.layout.movie_theme_items, parent, false));
  }
  
  @Override
  public int getItemCount()
  {
    return this.themes.size();
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    bindThemeHolder((ThemeAdapter.ThemeHolder)viewHolder, position);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createHolder(parent, viewType);
  }
  
  public class ThemeHolder
    extends RecyclerView.ViewHolder
  {
    private LinearLayout clickableView;
    private TextView nameText;
    private View rootView;
    private CircleImageView thumbView;
    
    public ThemeHolder(View view)
    {
      super(view);
      this.thumbView = ((CircleImageView)view.findViewById(R.id.ivThumb));
      this.nameText = ((TextView)view.findViewById(R.id.tvThemeName));
      this.clickableView = ((LinearLayout)view.findViewById(R.id.clickableView));
      this.rootView = view;
    }
  }
}
