#version 150

uniform sampler2D Sampler0;

uniform vec3 u_dir;
uniform float u_speed;
uniform float u_scale;
uniform float u_intensity;
uniform float u_time;
uniform int u_hard;
uniform int u_colorCount;
uniform vec4 u_color0;
uniform vec4 u_color1;
uniform vec4 u_color2;
uniform vec4 u_color3;
uniform vec4 u_color4;
uniform vec4 u_color5;
uniform vec4 u_color6;
uniform vec4 u_color7;

in vec2 texCoord0;
in vec4 vertexColor;
in vec3 p;

out vec4 fragColor;

vec4 paletteColor(int k) {
    if (k == 0) return u_color0;
    if (k == 1) return u_color1;
    if (k == 2) return u_color2;
    if (k == 3) return u_color3;
    if (k == 4) return u_color4;
    if (k == 5) return u_color5;
    if (k == 6) return u_color6;
    return u_color7;
}

void main() {
    vec4 texel = texture(Sampler0, texCoord0);
    if (texel.a < 0.1) {
        discard;
    }
    int n = max(u_colorCount, 1);
    float t = fract(dot(p, u_dir) * u_scale + u_time * u_speed);
    float x = t * float(n);
    int i = int(floor(x)) % n;
    vec4 palette = paletteColor(i);
    if (u_hard == 0 && n > 1) {
        palette = mix(palette, paletteColor((i + 1) % n), fract(x));
    }
    fragColor = vec4(palette.rgb, palette.a * u_intensity * texel.a * vertexColor.a);
}
